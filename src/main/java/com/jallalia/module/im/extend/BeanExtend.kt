/*
 * Copies a message into a new one marked as the user's own, stamped with the current server time,
 * and upgrades its content format. Reply, group reply, reply-new, text and at types become
 * TextNew, holding the full text as MsgText JSON. Images become ImageNew, wrapping the old msg in
 * MsgImage. Other types pass through unchanged.
 */
package com.jallalia.module.im.extend

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.utlis.TimeUtils

/**
 * 更新消息体为新的 textNew / imageNew
 */
fun IMBeanMessage.getMessageSelf(): IMBeanMessage {
    val message = IMBeanMessage(
        chatId = this.chatId,
        type = this.type,
        contentType = this.contentType,
        msg = this.msg,
        isSelf = true,
        msgChildType = this.msgChildType,
        createTime = TimeUtils.getServerMillis(),
    )
    when (message.contentType) {
        IMElemType.Reply,
        IMElemType.FromGroupReply,
        IMElemType.ReplyNew,
        IMElemType.Text,
        IMElemType.At -> {
            // The lookup runs before contentType is overwritten below, so it uses the original
            // type.
            val contentAll = MessageTextManager.getInstance().getContentAll(message.contentType, message.msg)
            message.msg = JsonUtils.getJsonStr(MsgText(contentAll ?: ""))
            message.contentType = IMElemType.TextNew
        }
        IMElemType.Image -> {
            message.contentType = IMElemType.ImageNew
            message.msg = JsonUtils.getJsonStr(MsgImage(message.msg))
        }
        else -> {}
    }
    return message
}
