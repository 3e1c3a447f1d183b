/*
 * Drives a message whose body is rewritten with an uploaded path. onStartReturnKey saves the
 * message and returns its row id to the caller, and that id in msg.dbId ties the later calls to
 * the same row. onSuss updates and sends the message, while onFail marks the row failed. Both
 * refresh the chat.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.im.dbsel.updateMessageInfo

class MessageCallback(
    private val msg: IMBeanMessage,
    private val chatId: Long,
    private val type: IMConversationType,
    private val forwardingUtils: ForwardingUtils
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStartReturnKey(vararg path: String): Long {
        msg.dbId = ChatMsgSendProxy.getInstance().saveMessageInfo(chatId, type, msg)
        return msg.dbId
    }

    override fun onSuss(vararg path: String) {
        // updateMsg receives the current body and the first uploaded path and returns the new
        // body. That result is kept on msg and written to the row, so the sent message and the
        // stored one match.
        msg.msg = MessageImageManager.updateMsg(msg.msg, path[0])
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId, msg = msg.msg
        )
        forwardingUtils.eventChatReFresh(msg)
        ChatMsgSendProxy.getInstance().sendPlump(msg);
    }

    override fun onFail(errMsg: String) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId,
            sendStatus = SendStatus.sendFailData
        )
        forwardingUtils.eventChatReFresh(msg)
    }

}
