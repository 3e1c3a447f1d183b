/*
 * Red packet message model without Gson annotations; each field defaults to zero, empty or false.
 */
package com.jallalia.lib.red.bean

data class BeanMsgRedPacket(
    val chatId: Long = 0L,
    val orderNo: String = "",
    val amount: Int = 0,
    val status: Int = 0,
    val remark: String = "",
    val receiverId: Long = 0L,
    val receiverName: String = "",
    val packetType: Int = 0,
    val receiverStatus: Boolean = false
)
