/*
 * Holds a red-packet summary parsed by Gson, including sender and receiver ids and head images,
 * with absent fields kept at their defaults. The sender id, receiver id and type title are mutable
 * after parsing.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.lib.red.utils.RedUtils

data class BeanMoRedInfo(
    @SerializedName("record_id") val recordId: Long = 0,
    @SerializedName("status_code") val statusCode: Int = 0,
    val amount: Int = 0,
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("order_type") val orderType: String = "",
    @SerializedName("op_time") val opTime: String = "",
    val remark: String = "",
    val sender: String = "",
    val receiver: String = "",
    @SerializedName("sender_id") var senderId: Long = 0,
    @SerializedName("receiver_id") var receiverId: Long = 0,
    @SerializedName("type_title") var typetitle: String = "",
    @SerializedName("receiver_head_image") val receiverHeadImage: String = "",
    @SerializedName("sender_head_image") val senderHeadImage: String = ""
) {
    /**
     * Passes the raw statusCode to RedUtils.getMoRedStatus and returns its result unchanged, so a
     * record without status_code passes 0.
     */
    fun getStatus(): Int {
        return RedUtils.getMoRedStatus(statusCode)
    }
}
