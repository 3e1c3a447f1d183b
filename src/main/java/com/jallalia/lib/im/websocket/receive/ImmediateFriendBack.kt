/*
 * Reports the sender id and push date, with no message, to a required callback on whatever thread
 * invokes it.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.lib.im.websocket.model.WsDataFriends

/**
 * Fires the friend-apply reply callback immediately.
 */
class ImmediateFriendBack(
    private val onBack: MakeMsg.OnMsgBack,
    private val data: WsDataFriends
) : () -> Unit {
    override fun invoke() {
        onBack.onResult(
            null,
            data.senderid.toLong(),
            data.date
        )
    }
}
