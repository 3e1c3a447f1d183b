/*
 * Renders one search-result row for three item kinds: a matched contact, a conversation with
 * matching messages, and a single matched message. It fills the avatar, name, info line, time and
 * super badge of the item_search_result layout, then sets a click listener that opens the matching
 * chat screen. Rows are recycled, so each bind first resets the shared views. The item is stored
 * in the name view's tag so that late async results can check that the row still shows the same
 * item. The highlight keyword comes from SearchUtils.mKeyWord unless one is passed to the
 * constructor.
 */
package com.jallalia.module.im.dapter.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_CONTACT
import com.jallalia.module.im.dapter.entity.SEARCH_CONVERSATION
import com.jallalia.module.im.dapter.entity.SEARCH_OWNER_CONVERSATION
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.SearchConversationDetailActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.sp

/**
 * keyWord is read once at construction; if it is empty then, convert reloads it from
 * SearchUtils.mKeyWord before each bind.
 */
open class SearchItemDelegate(val context: Context, var keyWord : String = SearchUtils.mKeyWord) : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_result
    }

    /**
     * A null item gives false for every comparison, so it is never claimed by this delegate.
     */
    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == SEARCH_CONTACT || item?.itemType == SEARCH_CONVERSATION || item?.itemType == SEARCH_OWNER_CONVERSATION
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        if(keyWord.isEmpty()){
            keyWord = SearchUtils.mKeyWord
        }
        val ivAvatar = holder.getView<ImageView>(R.id.iv_head)
        val info = holder.getView<QDQQFaceView>(R.id.ktv_info)
        val name = holder.getView<QDQQFaceView>(R.id.ktv_name)
        val tvSuper = holder.getView<TextView>(R.id.tv_super)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        // Async callbacks below compare name.tag by identity with the item they were started for.
        // A recycled row gets a new tag here, so stale results are dropped instead of overwriting
        // another item's name.
        name.tag = t

        // These resets undo state left by a previous bind of the recycled view: only the
        // owner-message case shows the time, and only super groups show the badge.
        info.isEnabled = false
        tvTime.visibility = View.GONE

        tvSuper?.gone()


        when (t.itemType) {
            SEARCH_CONTACT -> {     //联系人
                t as Item<*>
                info.visibility = View.GONE

                val contactEntity = t.data as ContactEntity

                Mloger.d("${contactEntity.friendName}, ${contactEntity.remark}, $keyWord")
                val friendName = contactEntity.friendName
                name.showTextWithKeyWord(friendName, keyWord, maxWidth(name))

                // The nickname line appears only when the display name itself lacks the keyword
                // (ignoring case) and the nickname contains it. Example: keyword "ann", friendName
                // "Bob", nickName "Annie" gives an info line built from R.string.im_nickname with
                // "Annie" highlighted. If the name already matches, the info line stays hidden.
                if (!friendName.contains(keyWord, true) && keyWord.isNotEmpty()) {
                    val matchNickName = if(contactEntity.nickName.contains(keyWord, true))context.getString(R.string.im_nickname, contactEntity.nickName) else ""
                    if (matchNickName.isNotEmpty()) {
                        info.showTextWithKeyWord(matchNickName, keyWord, maxWidth(info), true)
                        info.visibility = View.VISIBLE
                    }
                }

                ImageLoader.loadAvatar(contactEntity.icon, ivAvatar)

                holder.itemView.setOnClickListener {
                    Mloger.d("----------${contactEntity.friendId}")
                    // The official account id goes to the customer-service screen instead of a
                    // normal single chat.
                    if (contactEntity.friendId == KefuAccount.officalId) {
                        CustomerServiceChatActivity.go(context)
                    } else {
                        ChatActivity.go(context, contactEntity.friendId, IMConversationType.Single)
                    }
                }
            }
            SEARCH_CONVERSATION -> { //关联聊天记录
                t as Item<*>
                val msgEntity = t.data as IMBeanMessage

                info.visibility = View.VISIBLE

                //单条记录
                if (msgEntity.msgCount == 1) {

                    val message = MessageFactory.getMessage(msgEntity)?.summaryFull
                    info.showTextWithKeyWord(message.toString(), keyWord, maxWidth(info))
                }else {
                    info.showTextWithKeyWord(context.getString(R.string.im_releated_records, msgEntity.msgCount.toString()))
                }

                //单聊
                if (msgEntity.type == IMConversationType.Single || msgEntity.type == IMConversationType.CustomerSev) {
                    val friend = IMFriendsManager.instance.getContactInfo(msgEntity.chatId)

                    friend?.let {
                        // A non-empty remark wins over the nickname; if no contact is found, name
                        // and avatar are cleared.
                        val showName = if(it.remark.isNotEmpty()) it.remark else it.nickname
                        name.showTextWithKeyWord(showName)
                        ImageLoader.loadAvatar(it.avatar, ivAvatar)
                    }
                    if (friend == null) {
                        name.showTextWithKeyWord("")
                        ImageLoader.loadAvatar(null, ivAvatar)
                    }

                } else if (msgEntity.type == IMConversationType.Group) {
                    // Group info arrives through a callback; the result is applied on the main
                    // dispatcher. The name is cleared first, so on error it stays empty.
                    name.showTextWithKeyWord("")
                    IMGroupManager.instance.getGroupInfoById(msgEntity.chatId, object : IMDataCallBack<IMBeanGroup> {
                        override fun onSuccess(obj: IMBeanGroup) {
                            mLaunch(mMain) {
                                // The result is applied only if this row still shows the item that
                                // requested it. The badge is styled by ChatInfoUtils and made
                                // visible only for super groups, so non-super groups keep the gone
                                // state set at bind start.
                                if (name.tag !== t) return@mLaunch
                                obj.let {
                                    Mloger.d("== ${it.getGroupName()} ${it.groupname}")
                                    name.showTextWithKeyWord(it.getGroupName())
                                    ChatInfoUtils.showSuperIcon(tvSuper, it.isSuper)
                                    if(it.isSuper)tvSuper.visible()
                                }
                            }
                        }

                        override fun onError(errCode: Int, errMsg: String) {}
                    })
                    // The group icon is loaded from the chat id right away, without waiting for
                    // the group info callback.
                    ChatInfoUtils.loadGroupIcon(ivAvatar, msgEntity.chatId)
                }


                holder.itemView.setOnClickListener {
                    // A single match opens the chat at that message: customer service by database
                    // id and time, other chats with the chat id, type and creation time as extras.
                    // Several matches open the per-conversation result list with the current
                    // keyword.
                    if (msgEntity.msgCount == 1) {
                        Mloger.d("----------------搜索跳转-------" + msgEntity)
                        if (msgEntity.type == IMConversationType.CustomerSev) {
                            CustomerServiceChatActivity.go(holder.itemView.context, msgEntity.dbId, msgEntity.createTime)
                        } else {
                            val intent = Intent(context, ChatActivity::class.java)
                            intent.setExtraId(msgEntity.chatId)
                            intent.setExtraType(msgEntity.type)
                            intent.setExtraValue(msgEntity.createTime)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // This branch casts context to Activity to hide the keyboard, so it
                            // needs an Activity context; NEW_TASK is set on the intent as well.
                            KeyBoardUtils.hideSoftInput((context as Activity))
                            context.startActivity(intent)
                        }
                    }else {
                        SearchConversationDetailActivity.go(context, msgEntity, keyWord)
                    }
                }
            }
            SEARCH_OWNER_CONVERSATION -> { //消息记录
                t as Item<*>
                val msgEntity = t.data as IMBeanMessage
                val baseMessage = MessageFactory.getMessage(msgEntity)

                // The sender info may already be cached on the message object from an earlier
                // bind.
                val from = baseMessage.friendInfo
                val chatType = msgEntity.type

                val id = msgEntity.dbId
                // contactId here holds the chat id (the group id for groups). msgEntity.contactId,
                // used below, is a different field: the sender looked up inside that group.
                val contactId = msgEntity.chatId

                val time = msgEntity.createTime

                if (chatType == IMConversationType.Group) {
                    from?.let {
                        ImageLoader.loadAvatar(from.avatar, ivAvatar)
                        name.showTextWithKeyWord(from.getFriendName())
                    }
                    if (from == null) {
                        // A missing group sender is fetched asynchronously. It is cached on
                        // baseMessage before the tag check, so a later bind of the same message
                        // can use it even if this row was recycled in the meantime.
                        mLaunch(mMain) {
                            val fromMember = IMGroupManager.instance.getGroupMemberInfoAsync(contactId, msgEntity.contactId).await()
                            baseMessage.friendInfo = fromMember
                            if (name.tag !== t) return@mLaunch

                            ImageLoader.loadAvatar(fromMember?.avatar, ivAvatar)
                            name.showTextWithKeyWord(fromMember?.getFriendName() ?: "")
                        }
                    }
                } else {

                    ImageLoader.loadAvatar(from?.avatar, ivAvatar)
                    name.showTextWithKeyWord(from?.getFriendName() ?: "")
                }

                // createTime must be non-null here, because the !! throws otherwise; it becomes
                // the time label and the click target time.
                tvTime.text = TimeUtils.getNewChatTime(time!!, true)
                tvTime.visibility = View.VISIBLE
                info.showTextWithKeyWord(baseMessage.summaryFull.toString(), keyWord, maxWidth(info))
                info.visibility = View.VISIBLE


                // Customer-service messages open by database id and time and return early. Every
                // other type opens ChatActivity with the chat id, type and message time, without
                // hiding the keyboard.
                holder.itemView.setOnClickListener {
                    Mloger.d("-----------$chatType")
                    if (chatType == IMConversationType.CustomerSev) {
                        CustomerServiceChatActivity.go(holder.itemView.context, id, time)
                        return@setOnClickListener
                    }
                    val intent = Intent(context, ChatActivity::class.java)
                    intent.setExtraId(contactId)
                    intent.setExtraType(chatType)
                    intent.setExtraValue(time)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            else -> {
                // Types other than the three above still went through the shared resets, so the
                // row shows stale-free but empty fields.
                Mloger.d("不支持的type：" + t.itemType)
            }
        }
    }

    /**
     * Width available for highlighted text: screen width in pixels minus 92sp of reserved space
     * and the view's horizontal padding. For example, 1080px width, a scaled density of 3 (92sp =
     * 276px) and 16px padding on each side give 1080 − 276 − 32 = 772.
     */
    fun maxWidth(view: View): Int { //计算文本最大宽度
        return view.resources.displayMetrics.widthPixels - context.sp(92f) - view.paddingLeft - view.paddingRight
    }
}
