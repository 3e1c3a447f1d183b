/*
 * Passes a status integer that may be null, along with the captured listener, packet, group,
 * sender and title values, straight to client.nextOpenGroupRed.
 */
package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.red.callBack.PacketRedStatusBack

internal class OpenGroupRedStatusCallback(
    private val client: WalletClient,
    private val listener: PacketRedStatusBack,
    private val redNo: String,
    private val context: Activity,
    private val groupId: Long,
    private val fixation: Int,
    private val senderId: Long,
    private val redTitle: String,
    private val isNew: Boolean
) : (Int?, String) -> Unit {
    override fun invoke(integer: Int?, msg: String) {
        // Unlike the result callback, a null status is not treated as a failure here; it is
        // forwarded as is.
        client.nextOpenGroupRed(
            integer,
            listener,
            redNo,
            context,
            groupId,
            fixation,
            senderId,
            redTitle,
            isNew
        )
    }
}
