/*
 * Base for the per-type senders: each one holds one message, does its work in startMake and
 * reports a Boolean through the callback given to endJob. The shared helpers save the message,
 * update its stored row by dbId and post event-bus notifications.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.ChatReceiveMsgIng
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.utlis.EventBusUtils

/**
 * 消息发送抽象类
 *
 */
abstract class ISend(val msg: IMBeanMessage) {

    /**
     * Set through endJob before startMake; while it is null, results are dropped, because every
     * caller uses a safe call.
     */
    protected var back: ((Boolean) -> Unit)? = null
    fun endJob(t: (Boolean) -> Unit) {
        back = t
    }


    /**
     * 开始处理并发送消息
     */
    abstract fun startMake()

    /**
     * 保存本地消息
     */
    fun saveMessageInfo() {
        msg.dbId = ChatMsgManager.saveMessageInfo(msg)
    }

    /**
     * Updates the row in msg.dbId, so the message must be saved before this is called.
     */
    fun updateMessage(content: String? = null, sendStatus: SendStatus? = null, time: Long? = null) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            msg.dbId,
            sendStatus,
            time,
            content
        )
    }

    /**
     * 刷新UI 显示
     */
    fun eventChatReceiveMsg() = EventBusUtils.post(ChatReceiveMsgIng(msg))
    fun eventChatRefresh() = EventBusUtils.post(EventChatRefresh(msg.dbId))

    fun eventEventMsgOutTime() =
        EventBusUtils.post(EventMsgOutTime(msg.dbId, msg.chatId, msg.type))
}
