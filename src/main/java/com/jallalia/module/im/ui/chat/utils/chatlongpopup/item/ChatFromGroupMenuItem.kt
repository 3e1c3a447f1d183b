/*
 * Adds a menu entry that opens a one-to-one chat with the sender of someone else's group message.
 * Whether the entry is usable is decided once, at construction, from the friend list.
 * dispatchClick then either opens SingleTranslucentActivity or shows a toast saying the chat is
 * not supported.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.http.AnalysisSocketApi
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.SingleTranslucentActivity
import com.jallalia.utlis.ToastUtil

class ChatFromGroupMenuItem(
    val context: Context,
    baseMessage: BaseMessage
) :
    ChatMenuItem(baseMessage, StringUtils.getString(R.string.im_single_chat_from_group), R.drawable.longpress_single_chat) {

    init {
        // Read only here, so a friendship change after the menu is built takes effect only when a
        // new item is created.
        isEnable = IMFriendsManager.getInstance().isFriend(mBaseMessage.sender)
    }

    override fun dispatchClick() {
        if (isEnable) {
            // Returns without any feedback when the item has no underlying message.
            val message = mBaseMessage.getMessage() ?: return
            SingleTranslucentActivity.go(context, message)
        } else {
            ToastUtil.showShort(StringUtils.getString(R.string.im_you_and_he_unsupport_chat))
        }
    }

    override fun isCompleteTextMatch(): Boolean {
        // Offered only for group messages sent by others whose type is one of the six listed text,
        // at, reply, image and video kinds.
        return mBaseMessage.type == IMConversationType.Group &&
                !mBaseMessage.isSelf && (
                mBaseMessage.contentType == IMElemType.TextNew ||
                        mBaseMessage.contentType == IMElemType.At ||
                        mBaseMessage.contentType == IMElemType.Reply ||
                        mBaseMessage.contentType == IMElemType.ReplyNew ||
                        mBaseMessage.contentType == IMElemType.ImageNew ||
                        mBaseMessage.contentType == IMElemType.Video)

    }

    override fun umengChatClick() {
        statisticsChat(12)
        // Besides the hook, fires a fastChatRecord request whose success result is ignored.
        AnalysisSocketApi.fastChatRecord().setOnSuss { _, _ ->  }
    }

    /**
     * Always false: this entry never matches the partial-text check.
     */
    override fun isPartTextMatch(): Boolean {
        return false
    }
}
