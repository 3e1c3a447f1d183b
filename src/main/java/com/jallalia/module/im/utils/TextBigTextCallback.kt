/*
 * Saves a message before its text content is uploaded, and on success records the uploaded path
 * and sends it. onStart stores the message, keeps the row id in msg.dbId and, when the open chat
 * shows this conversation, posts ChatReceiveMsgIng. onSuss passes the first path to
 * MessageTextManager.saveTxtUploadUrl before sending, so the sent message carries whatever that
 * call sets. onFail flags the row through dbId. Both outcomes refresh the chat.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.ChatReceiveMsgIng
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.im.dbsel.updateMessageInfo

class TextBigTextCallback(
    private val msg: IMBeanMessage,
    private val chatId: Long,
    private val type: IMConversationType,
    private val forwardingUtils: ForwardingUtils
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStart(vararg path: String) {
        msg.dbId = ChatMsgSendProxy.getInstance().saveMessageInfo(chatId, type, msg)
        val identity: Long? = ChatInfoUtils.getIdentity();
        // The local hides the constructor's chatId, so the match uses msg.chatId, which may be
        // null and then never equals identity.
        val chatId: Long? = msg.chatId;
        // Notify the open chat page only when it shows this conversation
        if (identity != null && identity == chatId && ChatInfoUtils.getType() == msg.type) {
            EventBusUtils.post(ChatReceiveMsgIng(msg))
        }
    }


    override fun onSuss(vararg path: String) {
        // Only path[0] is used, and an empty array throws before anything is sent.
        MessageTextManager.getInstance()
            .saveTxtUploadUrl(msg, path[0]);
        ChatMsgSendProxy.getInstance().sendPlump(msg);
        forwardingUtils.eventChatReFresh(msg)
    }

    override fun onFail(errMsg: String) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId,
            sendStatus = SendStatus.sendFailData
        )
        forwardingUtils.eventChatReFresh(msg)
    }

}
