/*
 * Binds the user's own messages, meaning any item with isSelf whose type is not System,
 * FriendApply or ENCRYPTION. Those three types are claimed by the system and ENCRYPTION delegates.
 * Binding first clears per-item bubble state, then runs the superclass binding, and finally passes
 * rl_msg a flag computed from the content type.
 */
package com.jallalia.module.im.dapter.chat

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.bubble.CusBubbleLayout
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseFromToItemViewDelegate
import com.jallalia.module.im.model.BaseMessage

/**
 * Description: 消息-自己
 *
 */
class MsgToItemDelagate : BaseFromToItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_to
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType != IMElemType.System && item.isSelf
                && item.contentType != IMElemType.FriendApply
                && item.contentType != IMElemType.ENCRYPTION
    }

    /**
     * These resets run first because holders are reused. Padding, the bubble id and the long-text
     * block would otherwise carry over from the previous item. Because they come before
     * super.convert, anything the superclass then sets on the same views takes precedence.
     */
    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        holder.getView<CusBubbleLayout?>(R.id.rl_msg)?.setPadding(0, 0, 0, 0)
        holder.getView<CusBubbleLayout?>(R.id.rl_msg)?.setBubbleId(t.getBubbleId())
        holder.setVisible(R.id.rl_long_text, false)
        super.convert(holder, t, position)
        // customClick is true for the listed red-packet, card, transfer, share, file, merge,
        // group-invite and location types, or for any isTimerClear message. For example, a
        // Transfer message gives true, and a type outside the list that is not isTimerClear gives
        // false.
        val customClick: Boolean
        customClick = (t.contentType == IMElemType.YunRed
                || t.contentType == IMElemType.CoinsRed
                || t.contentType == IMElemType.JrWalletRed
                || t.contentType == IMElemType.CoinsRedNew
                || t.contentType == IMElemType.Card
                || t.contentType == IMElemType.Transfer
                || t.contentType == IMElemType.TransferNew
                || t.contentType == IMElemType.JrWalletTransfer
                || t.contentType == IMElemType.Share
                || t.contentType == IMElemType.File
                || t.contentType == IMElemType.Merge
                || t.contentType == IMElemType.GroupInvite
                || t.contentType == IMElemType.Location
                || t.isTimerClear)
        holder.getView<CusRelativeLayout>(R.id.rl_msg).setUserOtherByColor(customClick)
    }
}
