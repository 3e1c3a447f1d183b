/*
 * Maps one transfer detail from JSON by its snake_case field names, with each field defaulting to
 * zero or an empty string when absent. Its statusCode is converted two ways: toTransferStatus
 * returns an integer status, and the private toTransferOrderStatus returns a string that
 * toOldTransferDetail passes into a BeanSxTransferInfo.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanMoTransferDetail(
    @SerializedName("amount")
    val amount: Int = 0,
    @SerializedName("bank_name")
    val bankName: String = "",
    @SerializedName("bank_num")
    val bankNum: String = "",
    @SerializedName("change_type")
    val changeType: Int = 0,
    @SerializedName("left_amount")
    val leftAmount: Int = 0,
    @SerializedName("op_time")
    val opTime: String = "",
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("reason")
    val reason: String = "",
    @SerializedName("receiver")
    val receiver: String = "",
    @SerializedName("receiver_id")
    val receiverId: Long = 0,
    @SerializedName("record_id")
    val recordId: Long = 0,
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("sender")
    val sender: String = "",
    @SerializedName("sender_id")
    val senderId: Long = 0,
    @SerializedName("status")
    val status: String = "",
    @SerializedName("status_code")
    val statusCode: Int = 0,
    @SerializedName("type_tile")
    val typeTile: String = "",
    @SerializedName("up_time")
    val upTime: String = ""
) {

    /**
     * 1已发送, 2成功, 3超时, 4拒回
     * 转账状态：0发送中1领取2退款中3退还4退过款过期5已结束6拒绝7失败
     */
    fun toTransferStatus() = when (statusCode) {
        // Any statusCode outside 1 to 4, including the default 0, falls through to 0, the same
        // result as code 1.
        1 -> 0
        2 -> 1
        3 -> 7
        4 -> 6
        else -> 0
    }

    /**
     * Supplies the order-status string for toOldTransferDetail; unmatched codes, including the
     * default 0, become INIT rather than SEND, so here they stay distinct from code 1.
     */
    private fun toTransferOrderStatus() = when (statusCode) {
        1 -> "SEND"
        2 -> "SUCCESS"
        3 -> "TIMEOUT"
        4 -> "REJECT"
        else -> "INIT"
    }

    /**
     * orderNo fills both the order number and newRequestId. upTime becomes the completion time, and
     * isMoRed is always true.
     */
    fun toOldTransferDetail() = BeanSxTransferInfo(
        amount,
        opTime,
        toTransferOrderStatus(),
        orderNo,
        newRequestId = orderNo,
        completeDatetime = upTime,
        senderId = senderId,
        receiverId = receiverId,
        sender = sender,
        isMoRed = true
    )

}
