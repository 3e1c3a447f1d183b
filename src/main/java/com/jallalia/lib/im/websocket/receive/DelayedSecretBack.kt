/*
 * Runs as a thread body. It waits one second, then reports the sender id and push date to the
 * callback, if one is set, with no message.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.lib.im.websocket.model.WsDataFriends

/**
 * Fires [onBack], if set, after a 1 s delay.
 */
class DelayedSecretBack(
    private val onBack: MakeMsg.OnMsgBack?,
    private val data: WsDataFriends
) : () -> Unit {
    override fun invoke() {
        Thread.sleep(1000)
        onBack?.onResult(
            null,
            data.senderid.toLong(),
            data.date
        )
    }
}
