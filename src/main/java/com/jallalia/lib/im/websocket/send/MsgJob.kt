/*
 * Holds one outgoing chat message and runs it through ChatMsgManager2. run turns away a message
 * that is more than one minute old by server time or is already marked failed; otherwise it sends
 * the message and waits for the callback. On every exit from run, runing is cleared,
 * ChatMsgSendProxy.next() is called and the conversation's last message is saved. fail marks a
 * stored message as failed only if it has not already succeeded, then announces that with
 * EventMsgOutTime.
 */
package com.jallalia.lib.im.websocket.send

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

/**
 * 发消息任务
 */
class MsgJob(private val chatId: Long, private var type: IMConversationType, var msg: IMBeanMessage, val serverId: Long? = null) {

    private var isSave = true

    /**
     * True from the start of run until one of its exit paths clears it.
     */
    var runing = false
    fun run() {
        runing = true

        log("-------------------" + msg.sendStatus)
        //判断时间是否过了1分钟还未发送过去，则不继续发了
        if (msg.createTime != null && TimeUtils.getServerMillis() - msg.createTime!! > 60 * 1000) {
            // Example: createTime 1,000,000 and server time 1,060,001 give 60,001 ms, which
            // exceeds 60,000, so the message is marked sendFail. A null createTime skips this
            // check.
            log("时间超时::当前服务器时间" + TimeUtils.getServerMillis() + "  此消息的时间:" + msg.createTime + " 当前系统时间" + System.currentTimeMillis())
            runing = false
            ChatMsgSendProxy.getInstance().next()
            IMManagerExt.getInstance().messageManager.updateMessageInfo(msg.dbId, SendStatus.sendFail);
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type);
            return
        }
        // A message that has already failed is not resent. Unlike the timeout path, it is not
        // rewritten in the database.
        if (msg.sendStatus == SendStatus.sendFail) {
            log("此消息发送状态已经是失败的")
            runing = false
            ChatMsgSendProxy.getInstance().next()
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type);
            return
        }

        // A fresh manager is created on each run. Its callback is the only thing on this path that
        // clears runing and calls next(), so if the callback never fires, the job stays running.
        val chatMsgManager = ChatMsgManager2(chatId, type)
        chatMsgManager.setCallBack(object : IMDataCallBack<EventChatMsg> {
            override fun onError(errCode: Int, errMsg: String) {
                runing = false
                ChatMsgSendProxy.getInstance().next()
                IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type)
            }

            override fun onSuccess(obj: EventChatMsg) {
                runing = false
                ChatMsgSendProxy.getInstance().next()
                IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type)
                // Only the success path records the read-mark tag, using the date carried by the
                // server event.
                ChatMsgReadMarkManager.getInstance().recordFirstReadTag(msg, obj.date)
            }
        })
        chatMsgManager.sendMessageImg(msg, serverId)
    }

    fun fail() {

        val current = IMManagerExt.getInstance().messageManager.getMessage(msg.dbId);
        // A message already marked sendSuss is left alone, so a late fail cannot overwrite a
        // success. A message with no stored row is ignored.
        if (current != null && current.sendStatus != SendStatus.sendSuss) {
            val message = IMManagerExt.getInstance().messageManager.updateMessageInfo(current.dbId, SendStatus.sendFail);
            if (message != null) {
                // The event is posted only when the update returned the updated message.
                EventBusUtils.post(EventMsgOutTime(message.dbId, message.chatId, message.type))
            }
        }
    }

    fun log(v: String) {
        Mloger.d("消息任务进行中: $v")
    }

}
