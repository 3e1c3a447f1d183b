/*
 * Binds a search row that names whose chat record a result belongs to, using the IMBeanMessage
 * carried by an Item. For single and customer-service chats, the name and avatar come straight
 * from the friends manager's contact info. For groups, the name arrives later through a group-info
 * callback launched on the main dispatcher. The name view's tag, keyed by R.id.tv_name, holds the
 * chatId currently bound, so a late callback for a recycled row can tell it is stale. Names longer
 * than 15 code points are shortened before being formatted into im_record_of, and other
 * conversation types leave the row untouched.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_OWNER
import com.jallalia.module.im.utils.ChatInfoUtils

/**
 * Only items typed SEARCH_OWNER reach convert, which casts them to Item<*> and their data to
 * IMBeanMessage. Such items must carry a message, or the cast throws ClassCastException.
 */
class ConversationOwnerDelegate(val context: Context) : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_owner
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == SEARCH_OWNER
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        val iconView = holder.getView<ImageView>(R.id.iv_head)
        val item = t as Item<*>
        val nameView = holder.getView<View>(R.id.tv_name)
        EmojixUtils.wrapView(nameView)
        val conversation = item.data as IMBeanMessage
        // This tag is written on every bind, so it always names the conversation the holder shows
        // now. onSuccess compares against it because the holder may have been rebound before the
        // group info arrives.
        nameView.setTag(R.id.tv_name, conversation.chatId)
        when (conversation.type) {
            IMConversationType.Single ,IMConversationType.CustomerSev -> {
                val contact = IMFriendsManager.getInstance().getContactInfo(conversation.chatId)
                // With no known contact, the name and the avatar are cleared for this binding.
                if (contact != null) {
                    // A non-empty remark wins over the nickname. For example, remark "" and
                    // nickname "Ann" give "Ann", while remark "Boss" gives "Boss".
                    val name = if (contact.remark.isNotEmpty()) contact.remark else contact.nickname
                    val icon = contact.usericon
                    ImageLoader.loadAvatar(icon, iconView)
                    // The check and the cut both count code points, so emoji stay
                    // whole. A 20-code-point name keeps code points 0–6 and 13–19 around " ... ".
                    val codePointCount = name.codePointCount(0, name.length)
                    if (codePointCount > 15) {
                        val spanName = name.subStringByUnicode(0, 7) + " ... " + name.subStringByUnicode(codePointCount - 7, codePointCount)
                        holder.setText(R.id.tv_name, context.getString(R.string.im_record_of, spanName))
                    } else {
                        holder.setText(R.id.tv_name, context.getString(R.string.im_record_of, name))
                    }
                } else {
                    holder.setText(R.id.tv_name, "")
                    iconView.setImageDrawable(null)
                }
            }
            IMConversationType.Group -> {
                // The group name is set in the callback, and the icon load starts right after the
                // request. The name is cleared first, so on error it stays empty.
                holder.setText(R.id.tv_name, "")
                mLaunch(mMain) {
                    IMGroupManager.getInstance().getGroupInfoById(conversation.chatId, object : IMDataCallBack<IMBeanGroup> {
                        override fun onError(errCode: Int, errMsg: String) {

                        }

                        override fun onSuccess(obj: IMBeanGroup) {
                            // If the row was rebound meanwhile, the tag holds a different chatId
                            // and nothing is written. `!=` here calls equals, so equal chatId
                            // strings match even when they are different instances.
                            if (nameView.getTag(R.id.tv_name) != conversation.chatId) return
                            val name = obj.getGroupName()
                            // Same shortening as for contacts: the first 7 and last 7 code points
                            // once the name has more than 15 code points.
                            val codePointCount = name.codePointCount(0, name.length)
                            if (codePointCount > 15) {
                                val spanName = name.subStringByUnicode(0, 7) + " ... " + name.subStringByUnicode(codePointCount - 7, codePointCount)
                                holder.setText(R.id.tv_name, context.getString(R.string.im_record_of, spanName))
                            } else {
                                holder.setText(R.id.tv_name, context.getString(R.string.im_record_of, name))
                            }
                        }

                    })
                    // The icon load sits in the same launch block right after the request. It does
                    // not wait for onSuccess and has no tag check of its own.
                    ChatInfoUtils.loadGroupIcon(iconView, conversation.chatId)
                }
            }
            else -> {
            }
        }
    }
}
