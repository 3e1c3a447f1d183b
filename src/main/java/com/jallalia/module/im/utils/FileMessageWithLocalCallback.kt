/*
 * Stores an outgoing file message before its upload, then on success writes the uploaded path into
 * the file payload and sends the message. onStart saves the message through ChatMsgSendProxy and
 * keeps the returned row id in msg.dbId. onSuss and onFail both find that row by dbId, so onStart
 * must run before either of them. On failure, only the row's send status changes, and the chat is
 * not refreshed.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.JsonUtils
import com.tencent.mars.xlog.Mloger
import com.jallalia.lib.im.dbsel.updateMessageInfo

class FileMessageWithLocalCallback(
    private val msg: IMBeanMessage,
    private val chatId: Long,
    private val type: IMConversationType,
    private val file: MsgFile,
    private val forwardingUtils: ForwardingUtils
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStart(vararg path: String) {
        msg.dbId = ChatMsgSendProxy.getInstance().saveMessageInfo(chatId, type, msg)
    }

    override fun onSuss(vararg path: String) {
        // The message may have been deleted while the upload was running
        IMManagerExt.getInstance().messageManager.getMessageByDBId(msg.dbId) ?: return
        // Only the first path is read, and an empty path array throws here. The JSON built next
        // replaces the whole message body, so any other changes to file carry through as well.
        file.path = path[0]
        msg.msg = JsonUtils.toJsonData(file)

        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId, msg = msg.msg
        )

        ChatMsgSendProxy.getInstance().sendPlump(msg);
        Mloger.e("---------------------$file")
        forwardingUtils.eventChatReFresh(msg)
    }

    override fun onFail(errMsg: String) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId,
            sendStatus = SendStatus.sendFailData
        )
    }

}
