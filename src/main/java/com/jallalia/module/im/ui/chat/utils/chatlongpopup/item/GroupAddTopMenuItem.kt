/*
 * Menu entry that pins a group message by posting a ChatSendTop event on the event bus. The
 * pinning itself happens in whatever receives that event; this item only decides whether to offer
 * the entry and sends the event.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatSendTop

import java.io.Serializable

class GroupAddTopMenuItem(baseMessage: BaseMessage) : ChatMenuItem(baseMessage, StringUtils.getString(R.string.im_top), R.drawable.longpress_icon_top) {

    override fun dispatchClick() {
        // The event carries null when the item has no underlying message.
        EventBusUtils.post(ChatSendTop(mBaseMessage.getMessage()))
    }

    /**
     * All four checks must hold: one of the ten listed content types, a group conversation, the
     * current user as owner in the group info held by IMGroupManager, and a successful send
     * status. An item with no underlying message fails the status check, because the null-safe
     * call yields null. Example: a successfully sent group image from the owner matches, while the
     * same image still sending does not.
     */
    override fun isCompleteTextMatch(): Boolean {
        //只有群主能置顶发送成功的群消息
        if (
            (mBaseMessage.contentType == IMElemType.Image
                    || mBaseMessage.contentType == IMElemType.ImageNew
                    || mBaseMessage.contentType == IMElemType.Video
                    || mBaseMessage.contentType == IMElemType.Voice
                    ||mBaseMessage.contentType == IMElemType.VoiceNew
                    || mBaseMessage.contentType == IMElemType.Reply
                    || mBaseMessage.contentType == IMElemType.ReplyNew
                    || mBaseMessage.contentType == IMElemType.At
                    ||  mBaseMessage.contentType == IMElemType.Text
                    ||mBaseMessage.contentType == IMElemType.TextNew
                    )
            && mBaseMessage.type == IMConversationType.Group
            && IMGroupManager.getInstance().getGroupInfoById(mBaseMessage.chatId)?.owner == UserInfoUtils.getInstance().userId
            && mBaseMessage.getMessage()?.sendStatus == SendStatus.sendSuss
        ) {
            return true
        }
        return false
    }

    /**
     * Always false: this entry never matches the partial-text check.
     */
    override fun isPartTextMatch(): Boolean {
        return false
    }

    companion object : Serializable
}
