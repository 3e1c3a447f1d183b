/*
 * Binds one search result row into a shared layout, for three kinds of item: a single matching
 * message inside a conversation, a conversation with its count of matching messages, and a
 * contact. convert first resets the optional views, because holders are reused, and tags the row's
 * root view with the bound item. It then branches on itemType to fill the name, avatar and info
 * text with the keyword highlighted. Asynchronous member and group lookups compare that tag before
 * writing, so a recycled row keeps its new content. setMultipleMode must run before the list
 * rebinds for contact rows to show checkboxes and mask already selected ids.
 */
package com.jallalia.module.im.dapter.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanFriend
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
 * 搜索结果条目，支持多选
 */
open class SearchItemCheckDelegate
/**
 * keyWord defaults to the value of SearchUtils.mKeyWord at construction time; convert reloads it
 * from there only while it is empty.
 */
constructor(val context: Context, var keyWord: String = SearchUtils.mKeyWord) : ItemViewDelegate<IMultiItem> {

    // Only contact rows read this flag, to decide whether their checkbox is shown.
    var mMultipleMode = false
    // Friend ids whose contact rows are covered by the touch-blocking mask.
    var mIds = mutableListOf<Long>()

    // Replaces rather than merges: ids from an earlier call are cleared, and the elements of
    // selIds are copied into mIds.
    fun setMultipleMode(multipleMode: Boolean, selIds: List<Long>) {
        mMultipleMode = multipleMode
        mIds.let {
            it.clear()
            it.addAll(selIds)
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_check_result
    }

    // A null item gives a null itemType, which matches none of the three constants, so it returns
    // false.
    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return (item?.itemType == SEARCH_CONTACT)
            || (item?.itemType == SEARCH_CONVERSATION)
            || (item?.itemType == SEARCH_OWNER_CONVERSATION)
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        if (keyWord.isEmpty()) {
            keyWord = SearchUtils.mKeyWord
        }
        val checkbox = holder.getView(R.id.checkbox) as CheckBox
        val ivHead = holder.getView(R.id.iv_head) as ImageView

        val ktvInfo = holder.getView(R.id.ktv_info) as QDQQFaceView //相关的记录数
        val ktvName = holder.getView(R.id.ktv_name) as QDQQFaceView

        val tvSuper = holder.getView(R.id.tv_super) as TextView
        val tvTime = holder.getView(R.id.tv_time) as TextView
        val viewMask = holder.getView(R.id.view_mask) as View


        ktvInfo.isEnabled = false
        // Each branch re-shows only what it needs, so these resets stop a reused holder keeping
        // the time, super mark, mask or checkbox from a row of another kind.
        tvTime.visibility = View.GONE //时间
        tvSuper?.gone() //超级群标记
        viewMask.gone()
        checkbox.gone()
        // The asynchronous callbacks below compare this tag by identity with t, so they skip
        // writing once the holder has been rebound to another item.
        holder.itemView.setTag(R.id.ktv_name, t)
        viewMask.setOnClickListener { } //遮罩，用来屏蔽触摸，不要删除。


        when (t.itemType) {
            SEARCH_OWNER_CONVERSATION -> {//会话详细信息
                val item = t as Item<*>
                val data = item.data as IMBeanMessage
                val message = MessageFactory.getMessage(data)

                //可能是好友、或者是群会话的某个群成员
                var friendInfo: IMBeanFriend? = message.friendInfo
                val dbId = data.dbId
                val chatId = data.chatId
                val createTime = data.createTime
                val type = data.type
                // In a group conversation the sender may not be known yet; the member is then
                // fetched by chatId and contactId, and the result is stored on the message object.
                if (type === IMConversationType.Group) { //群里的一个成员
                    if (null != friendInfo) {
                        ImageLoader.loadAvatar(friendInfo.avatar, ivHead)
                        showTextWithKeyWord(ktvName, friendInfo.getFriendName())
                    } else {
                        mMain.mLaunch {
                            // 去拿群里的他的名字
                            val resetGroupId = IMGroupManager.getInstance().getGroupMemberInfoAsync(chatId, data.contactId).await()
                            message?.friendInfo = resetGroupId
                            // The coroutine resumes after the await, possibly after the row has
                            // scrolled and been rebound; the identity check keeps it from writing
                            // into the wrong row.
                            if (holder.itemView.getTag(R.id.ktv_name) !== t) return@mLaunch
                            ImageLoader.loadAvatar(resetGroupId?.avatar, ivHead)
                            showTextWithKeyWord(ktvName, resetGroupId?.getFriendName() ?: "")
                        }
                    }

                } else {
                    ImageLoader.loadAvatar(friendInfo?.avatar, ivHead)
                    showTextWithKeyWord(ktvName, friendInfo?.getFriendName() ?: "")
                }

                // createTime is required here; a null value throws at this point.
                tvTime.text = TimeUtils.getNewChatTime(createTime!!, true)
                tvTime.visibility = View.VISIBLE

                showTextWithKeyWord(ktvInfo, message.summaryFull.toString(), keyWord, maxWidth(ktvInfo))
                ktvInfo.visibility = View.VISIBLE

                holder.itemView.setOnClickListener {
                    Mloger.d("-----------$type")
                    // Customer-service chats are opened by their dbId. Other types open
                    // ChatActivity with chatId, type and createTime. FLAG_ACTIVITY_NEW_TASK lets
                    // the start work when context is not an Activity.
                    if (type == IMConversationType.CustomerSev) {
                        CustomerServiceChatActivity.go(holder.itemView.context, dbId, createTime)
                    } else {
                        context.startActivity(Intent(context, ChatActivity::class.java).apply {
                            setExtraId(chatId)
                            setExtraType(type)
                            setExtraValue(createTime)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    }
                }
            }
            SEARCH_CONVERSATION -> { //相关记录
                val item = t as Item<*>
                val data = item.data as IMBeanMessage

                ktvInfo.visibility = View.VISIBLE
                // With one match the message summary is shown; otherwise, for example msgCount 5,
                // the im_releated_records string is formatted with "5".
                if (data.msgCount == 1) {
                    val message = MessageFactory.getMessage(data)

                    //只有一条，显示消息内容
                    showTextWithKeyWord(ktvInfo, message?.summaryFull.toString(), keyWord, maxWidth(ktvInfo))
                } else {
                    val relatedRecordsStr = context.getString(R.string.im_releated_records, data.msgCount.toString())
                    showTextWithKeyWord(ktvInfo, relatedRecordsStr)
                }

                // Single and customer-service chats take their name from local contact info. An
                // unknown contact gets an empty name and a null avatar.
                if (data.type === IMConversationType.Single || data.type === IMConversationType.CustomerSev) {
                    val friendInfo = IMFriendsManager.getInstance().getContactInfo(data.chatId)
                    if (null != friendInfo) {
                        //备注名优先
                        val name = if (friendInfo.remark.isNotEmpty()) friendInfo.remark else friendInfo.nickname
                        showTextWithKeyWord(ktvName, name)
                        ImageLoader.loadAvatar(friendInfo.avatar, ivHead)
                    } else {
                        showTextWithKeyWord(ktvName, "")
                        ImageLoader.loadAvatar(null, ivHead)
                    }
                } else if (data.type === IMConversationType.Group) {
                    // The name is cleared first so a reused row shows no previous name while group
                    // info loads. The callback switches to the main dispatcher and checks the tag
                    // before showing the group name and super mark.
                    showTextWithKeyWord(ktvName, "")
                    IMGroupManager.getInstance().getGroupInfoById(data.chatId, object : IMDataCallBack<IMBeanGroup> {
                        override fun onSuccess(entityImBeanGroup: IMBeanGroup) {
                            mMain.mLaunch {
                                if (holder.itemView.getTag(R.id.ktv_name) !== t) return@mLaunch
                                Mloger.d("== ${entityImBeanGroup.getGroupName()} ${entityImBeanGroup.groupname}")
                                showTextWithKeyWord(ktvName, entityImBeanGroup.getGroupName())
                                ChatInfoUtils.showSuperIcon(tvSuper, entityImBeanGroup.isSuper)
                                if (entityImBeanGroup.isSuper) {
                                    tvSuper?.visible()
                                }
                            }
                        }

                        // On failure the name simply stays empty.
                        override fun onError(errCode: Int, errMsg: String) {}
                    })
                    // The group icon loads by chatId independently of the info callback above.
                    ChatInfoUtils.loadGroupIcon(ivHead, data.chatId)
                }

                holder.itemView.setOnClickListener {
                    // One match opens the chat positioned at that message's createTime; several
                    // matches open the detail list with this conversation and the current keyword.
                    if (data.msgCount == 1) { //只有一条，点击直接跳转到聊天页面，并定位到改条记录
                        Mloger.d("----------------搜索跳转-------$data")
                        if (data.type === IMConversationType.CustomerSev) {
                            //客服会话跳转客服会话，传会话dbId
                            CustomerServiceChatActivity.go(holder.itemView.context, data.dbId, data.createTime)
                        } else {
                            context.startActivity(Intent(context, ChatActivity::class.java).apply {
                                setExtraId(data.chatId)
                                setExtraType(data.type)
                                //里面会根据该 Time 查出来位置，定位
                                setExtraValue(data.createTime)
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // The soft keyboard is hidden while the intent is built, before
                                // startActivity runs.
                                KeyBoardUtils.hideSoftInput(context as Activity)
                            })
                        }
                    } else {
                        SearchConversationDetailActivity.go(context, data, keyWord)
                    }
                }
            }
            SEARCH_CONTACT -> { //检索联系人
                val item = t as Item<*>
                ktvInfo.visibility = View.GONE
                if (mMultipleMode) {
                    checkbox.visible() //显示多选 checkbox
                } else {
                    checkbox.gone()
                }

                // The checked state is set even when the checkbox is hidden, so it is already
                // correct if multiple mode is switched on.
                checkbox.isChecked = item.isCheck //判断有无被check
                val friend = (item.data as ContactEntity)
                Mloger.d(friend.friendName + ", " + friend.remark + ", " + keyWord)
                //先显示名字
                val friendName = friend.friendName
                showTextWithKeyWord(ktvName, friendName, keyWord, maxWidth(ktvName))

                //只有名字中未查找到时才设置
                if (!friendName.contains(keyWord, true) && keyWord.isNotEmpty()) {
                    val infoContent = if (friend.nickName.contains(keyWord, true))
                        context.getString(R.string.im_nickname, friend.nickName)
                    else
                        ""

                    if (infoContent.isNotEmpty()) {
                        showTextWithKeyWord(ktvInfo, infoContent, keyWord, maxWidth(ktvInfo), true)
                        ktvInfo.visibility = View.VISIBLE
                    }
                }
                ImageLoader.loadAvatar(friend.icon, ivHead)

                // Contacts already in mIds get the mask, whose empty click listener consumes taps
                // so the row cannot be picked again.
                if (mIds.contains(friend.friendId)) {
                    viewMask.visible()
                } else {
                    viewMask.gone()
                }

            }//checkbox end
            else -> {
                // Unsupported types are only logged; the row keeps the reset state from above.
                Mloger.d("不支持的type：${t.itemType}")
            }
        } //end when

    }

    // Screen width minus 92sp converted to pixels, minus the view's horizontal padding. For
    // example, a 1080 px screen with a scaled density of 3 and no padding gives 1080 - 276 = 804
    // px.
    fun maxWidth(view: View): Int {
        return view.resources.displayMetrics.widthPixels - context.sp(92f) - view.paddingLeft - view.paddingRight
    }
}
