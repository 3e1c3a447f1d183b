/*
 * Carries the group red packet context into the next step: on a non-null result it passes the
 * packet status and every captured parameter to client.nextOpenGroupRed, otherwise it reports msg
 * through client.getRedFail.
 */
package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack

/**
 * The constructor values are kept only to be passed unchanged, in this order, to nextOpenGroupRed.
 */
internal class OpenGroupRedResultCallback(
    private val client: WalletClient,
    private val listener: PacketRedStatusBack,
    private val redNo: String,
    private val context: Activity,
    private val groupId: Long,
    private val fixation: Int,
    private val senderId: Long,
    private val redTitle: String,
    private val isNew: Boolean
) : (BeanSxRedInfo?, String) -> Unit {
    override fun invoke(info: BeanSxRedInfo?, msg: String) {
        if (info != null) {
            client.nextOpenGroupRed(
                info.status,
                listener,
                redNo,
                context,
                groupId,
                fixation,
                senderId,
                redTitle,
                isNew
            )
        } else {
            client.getRedFail(msg)
        }
    }
}
