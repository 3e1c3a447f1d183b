/*
 * Callback that receives a red packet status result, plus a flag that defaults to false.
 */
package com.jallalia.lib.red.callBack

import com.jallalia.lib.red.bean.BeanRedStatusInfo

import java.io.Serializable

interface PacketRedStatusBack : Serializable {
    fun suss(
        redPacketsStatus: BeanRedStatusInfo,
        sendReceiverMsg: Boolean = false,
    )
}
