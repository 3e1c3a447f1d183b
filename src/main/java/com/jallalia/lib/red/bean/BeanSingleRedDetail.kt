/*
 * Holds one transaction record parsed by Gson, with each field bound to a snake_case JSON key by
 * @SerializedName and a zero or empty default when absent. Sender and receiver details sit
 * alongside amounts and times. Both methods read only statusCode, which is a var, so reassigning
 * it after parsing changes what either method returns.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanSingleRedDetail(
    @SerializedName("record_id")
    val recordId: Long = 0,
    @SerializedName("change_type")
    val changeType: Int = 0,
    @SerializedName("amount")
    val amount: Long = 0,
    @SerializedName("left_amount")
    val leftAmount: Long = 0,
    @SerializedName("type_title")
    val typeTitle: String = "", //交易名称
    @SerializedName("order_no")
    val orderNo: String = "", //交易订单号
    @SerializedName("op_time")
    val opTime: Long = 0, //创建时间
    @SerializedName("up_time")
    val upTime: Long = 0, //修改时间
    @SerializedName("status")
    val status: String = "", //状态
    @SerializedName("status_code")
    var statusCode: Int = 0, //状态
    @SerializedName("remark") val remark: String = "",

    @SerializedName("sender_id")
    val senderId: Long = 0,//发送者ID
    @SerializedName("sender") val sender: String = "",//发送者昵称
    @SerializedName("sender_head_image") val senderHeadImage: String = "",//发送者头像

    @SerializedName("receiver_id")
    val receiverId: Long = 0L,//接收者ID
    @SerializedName("receiver") val receiver: String = "",//接收者昵称

    @SerializedName("receiver_head_image") val receiverHeadImage: String = "",//接收者头像
    @SerializedName("packet_type") val packetType: Int = 0,
) {
    /**
     * Codes 1, 2 and 3 pass through unchanged, and any other code, including the default 0,
     * becomes 2; for example, 7 yields 2.
     */
    fun toRedStatus(): Int {
        return when (statusCode) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 2
        }
    }

    /**
     * Uses the same codes as toRedStatus but falls back to "INIT", so a code of 0 gives "INIT"
     * here and 2 there.
     */
    fun toRedOrderStatus(): String {
        return when (statusCode) {
            1 -> "SEND"
            2 -> "GET"
            3 -> "TIMEOUT"
            else -> "INIT"
        }
    }
}
