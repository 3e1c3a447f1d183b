/*
 * Holds one transfer record read from JSON by Gson, where @SerializedName maps snake_case keys
 * onto camelCase properties and unannotated ones such as balance or statusCode match by their own
 * names. Every parameter has a default, so absent keys keep it. status is never stored; each read
 * recomputes it from orderStatus via RedUtils.getTransferStatus.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.lib.red.utils.RedUtils

/**
 * remark and reason are val, so after construction only copy() can give new values, unlike the var
 * fields.
 */
data class BeanSxTransferInfo(
    @SerializedName("amount")
    var amount: Int = 0,
    @SerializedName("create_time")
    var createTime: String = "",
    @SerializedName("order_status")
    var orderStatus: String = "",
    @SerializedName("request_id")
    var requestId: String = "",
    var balance: Int = 0,
    @SerializedName("new_request_id")
    var newRequestId: String = "",
    var statusCode: Int = 0,
    @SerializedName("sender_nick_name")
    var senderNickName: String = "",
    @SerializedName("sender_real_name")
    var senderRealName: String = "",
    @SerializedName("receiver_real_name")
    var receiverRealName: String = "",
    @SerializedName("receiver_nick_name")
    var receiverNickName: String = "",
    @SerializedName("complete_date_time")
    var completeDatetime: String = "",
    @SerializedName("sender_id")
    var senderId: Long = 0,
    @SerializedName("receiver_id")
    var receiverId: Long = 0,
    var isMoRed: Boolean = false,
    var sender: String = "",
    val remark: String = "",
    val reason: String = "",
) {
    // 获取状态
    val status: Int
        get() = RedUtils.getTransferStatus(orderStatus)
}
