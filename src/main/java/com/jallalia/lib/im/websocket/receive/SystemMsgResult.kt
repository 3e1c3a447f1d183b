/*
 * Forwards a created system message to onBack, keyed by that message's own chat id and the stored
 * receive date.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.websocket.model.WsReceiveMsg

class SystemMsgResult(
    private val onBack: MakeMsg.OnMsgBack,
    private val reso: WsReceiveMsg<JsonElement>
) : (IMBeanMessage) -> Unit {
    override fun invoke(value: IMBeanMessage) {
        onBack.onResult(value, value.chatId, reso.date)
    }
}
