/*
 * Adapts OnMsgBack to a lambda taking BeanMsgBack, copying the chat id, date and status along with
 * the message's content type.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.websocket.model.BeanMsgBack

/**
 * Delivery callback that invokes the supplied [onBack] lambda only in
 * offline mode.
 */
class OfflineMsgBack(
    private val isOffline: Boolean,
    private val onBack: ((BeanMsgBack) -> Unit)?
) : MakeMsg.OnMsgBack {
    override fun onResult(msg: IMBeanMessage?, chatId: Long, date: Long, status: Int) {
        // Online, every result is dropped. Offline, it is forwarded only when a lambda was
        // supplied.
        if (isOffline) {
            // type is null whenever no message is passed.
            onBack?.invoke(
                BeanMsgBack(
                    chatId = chatId,
                    date = date,
                    status = status,
                    type = msg?.contentType
                )
            )
        }
    }
}
