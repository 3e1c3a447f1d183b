/*
 * Holds one red-packet record parsed by Gson, where absent JSON fields keep the defaults declared
 * here, and turns its status code into the values that BeanSxRedInfo uses. toOldRedDetail builds a
 * one-to-one BeanSxRedInfo from these fields, using toRedOrderStatus for the order status.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanMoRedDetail(
    @SerializedName("amount") val amount: Int = 0,
    @SerializedName("bank_name") val bankName: String = "",
    @SerializedName("bank_num") val bankNum: String = "",
    @SerializedName("left_amount") val leftAmount: Int = 0,
    @SerializedName("op_time") val opTime: String = "",
    @SerializedName("up_time") val upTime: String = "",
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("order_type") val orderType: String = "",
    @SerializedName("reason") val reason: String = "",
    @SerializedName("receiver") val receiver: String = "",
    @SerializedName("record_id") val recordId: Int = 0,
    @SerializedName("remark") val remark: String = "",
    @SerializedName("sender") val sender: String = "",
    @SerializedName("status") val status: String = "",
    @SerializedName("status_code") val statusCode: Int = 0,//1发出 2拆开 3退回
    @SerializedName("sender_id") val senderId: Long = 0,
    @SerializedName("receiver_id") val receiverId: Long = 0
) {
    /**
     * A record whose status_code is absent keeps the default 0 and so yields 2.
     */
    fun toRedStatus(): Int {
        // unknown codes count as opened
        return when (statusCode) {
            1 -> 1
            3 -> 3
            else -> 2
        }
    }

    /**
     * Unlike toRedStatus, a code of 0 or any other unlisted value falls to "INIT" rather than
     * being treated as opened.
     */
    fun toRedOrderStatus(): String {
        return when (statusCode) {
            1 -> "SEND"
            2 -> "GET"
            3 -> "TIMEOUT"
            else -> "INIT"
        }
    }

    fun toOldRedDetail(): BeanSxRedInfo {
        return BeanSxRedInfo(
            amount = amount,
            createDateTime = opTime,
            orderStatus = toRedOrderStatus(),
            packetType = "ONE_TO_ONE",
            requestId = orderNo.toLongOrNull() ?: 0,
            title = remark,
            senderId = senderId,
            receivers = if (statusCode == 2) {
                // A receiver entry exists only for code 2; it carries the full amount, with upTime
                // as its time.
                listOf(BeanSxRedInfo.Receiver(amount, upTime, userId = receiverId))
            } else listOf(),
            isMoRed = true
        )
    }
}
