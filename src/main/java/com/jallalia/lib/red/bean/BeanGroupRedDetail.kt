/*
 * Carries one group red-packet record decoded by Gson, with each field bound to its snake_case
 * JSON key. Every constructor parameter has a default, so a key missing from the JSON leaves 0, an
 * empty string, false or null. toRedStatus narrows statusCode to one of the status values 1 to 3.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupRedDetail(

    @SerializedName("record_id")
    val recordId: Long = 0,
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("op_time")
    val opTime: Long = 0,
    @SerializedName("up_time")
    val upTime: Long = 0,
    @SerializedName("amount")
    val amount: Long = 0,
    @SerializedName("receive_amount")
    val receiveAmount: Long = 0,
    @SerializedName("total_count")
    val totalCount: Int = 0,
    @SerializedName("receive_count")
    val receiveCount: Int = 0,
    @SerializedName("packet_type")
    val packetType: Int = 0,
    @SerializedName("status_code")
    val statusCode: Int = 0,
    @SerializedName("receive_status")
    val receiveStatus: Boolean = false,
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("sender_id")
    val senderId: Long = 0,
    @SerializedName("sender")
    val sender: String = "",
    @SerializedName("sender_head_image")
    val senderHeadImage: String = "",
    @SerializedName("receiver_id")
    val receiverId: Long = 0,
    @SerializedName("receiver")
    val receiver: String = "",
    @SerializedName("receiver_head_image")
    val receiverHeadImage: String = "",
    @SerializedName("self_amount")
    val selfAmount: Long = 0,
    @SerializedName("group_receive_info")
    val groupReceiveInfo: GroupReceiveInfo? = null

) {

    fun toRedStatus(): Int {
        return when (statusCode) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            3 -> {
                3
            }
            else -> {
                // Any other code, for example 0, becomes 2, whereas aliRedStatus sends unknown
                // values to 1.
                2
            }
        }
    }
}
