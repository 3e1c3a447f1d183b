package com.jallalia.lib.im.websocket.receive

import com.jallalia.lib.im.websocket.model.WsDataFriends

/**
 * Fires the friend-apply reply callback after a 1 s delay.
 */
class DelayedFriendBack(
    private val onBack: MakeMsg.OnMsgBack,
    private val data: WsDataFriends
) : () -> Unit {
    override fun invoke() {
        // Blocks whichever thread runs this for 1000 ms before the result is reported.
        Thread.sleep(1000)
        onBack.onResult(
            null,
            data.senderid.toLong(),
            data.date
        )
    }
}
