/*
 * Binds a message received from another user into the incoming chat layout. isForViewType rejects
 * the user's own messages and the System, FriendApply, ENCRYPTION, LatestUnread and LOADING
 * element types, and accepts every other message. convert first resets the bubble and the
 * send-status views, then lets the base delegate bind the shared parts, then wires the avatar. A
 * long press on the avatar in a group posts a ChatAitMemeber event. A debounced tap opens the
 * sender's contact page unless one of several guards returns early.
 */
package com.jallalia.module.im.dapter

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.bubble.CusBubbleLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseFromToItemViewDelegate
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatAitMemeber
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import android.view.View

class MsgFromItemDelagate : BaseFromToItemViewDelegate() {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_from
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return !((item.contentType == IMElemType.System) || (item.contentType == IMElemType.FriendApply) || (item.isSelf) || (item.
        contentType == IMElemType.ENCRYPTION)
                || (item.contentType == IMElemType.LatestUnread) || (item.contentType == IMElemType.LOADING))
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        // View holders are reused, so the padding and bubble are set again on every bind rather
        // than kept from a previous message.
        holder.getView<CusBubbleLayout>(R.id.rl_msg)?.setPadding(0, 0, 0, 0)
        holder.getView<CusBubbleLayout>(R.id.rl_msg)?.setBubbleId(t.getBubbleId(), false)
        // Incoming messages hide the status icon and send progress bar. These calls run before
        // super.convert, so any change the base class makes to these views wins.
        holder.setVisible(R.id.iv_status, false)
        holder.setVisible(R.id.pb_send, false)
        holder.setTag(R.id.iv_status, t.message?.serverId)
        holder.setImageResource(R.id.iv_status, R.drawable.oval_red_white)
        super.convert(holder, t, position)
        holder.setOnLongClickListener(R.id.head, object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Returning true consumes the long press for every conversation type, but only
                // group conversations post the mention event.
                if (t.message?.type === IMConversationType.Group) {
                    EventBusUtils.post(ChatAitMemeber(position, t)) //@功能
                }
                return true
            }
        })
        holder.getView<View>(R.id.head)!!.setOnDebouncedClickListener {
            //官方账号 不跳个人信息
            if (OfficialManager.isFilterPartOffical(
                    t.message?.contactId,
                    FileAccount.getOfficalId()
                )
            ) return@setOnDebouncedClickListener
            // customer service conversations do not open the contact page
            if (t.message?.type != IMConversationType.CustomerSev) {
                // In a group, a positive protection check for this chat and sender stops the tap
                // before the contact page opens.
                if (t.message?.type == IMConversationType.Group) {
                    if (IMGroupManager.getInstance()
                            .checkGroupProtect(t.message?.chatId, t.message?.contactId, holder.convertView.context)
                    ) {
                        return@setOnDebouncedClickListener
                    }
                }
                val contact = t.friendInfo
                // A contact whose logOut flag converts to true gets no contact page.
                if (contact?.logOut.toBoolean()) {
                    return@setOnDebouncedClickListener
                }
                Mloger.e("-----------------icon==" + contact?.usericon)
                // The arguments depend on the conversation type. For a Group message they are
                // TYPE_SEARCH, the group-way string, the group chatId, "fri_group" and true. For a
                // Single message they are TYPE_FRIENDS, the im_add_chat string, a null chatId,
                // "fri_search" and false.
                NewContactInfoActivity.go(
                    holder.convertView.context,
                    if (t.getType() == IMConversationType.Single) ContactActivityConstants.TYPE_FRIENDS else ContactActivityConstants.TYPE_SEARCH,
                    t.sender,
                    contact?.getFriendName(),
                    contact?.usericon,
                    if (t.getType() == IMConversationType.Group) holder.convertView.context.getString(R.string.add_friend_way_group) else Utils.getContext().getString(
                        R.string.im_add_chat
                    ),
                    if (t.getType() == IMConversationType.Group && t.message != null) t.message!!.chatId else null,
                    if (t.getType() == IMConversationType.Group) "fri_group" else "fri_search",
                    true, null, if (t.getType() == IMConversationType.Group) true else false, null,
                    "account"
                )
            }
        }
    }
}
