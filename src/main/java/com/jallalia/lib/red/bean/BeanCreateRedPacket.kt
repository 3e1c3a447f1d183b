/*
 * Describes a red packet record parsed from JSON by Gson, with each snake_case key mapped to a
 * camelCase property. Every parameter has a default, so Kotlin provides a no-argument constructor,
 * and keys missing from the JSON keep these defaults.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * All properties are read-only vals, so values come only from construction or from Gson, and
 * copy() is needed to change one.
 */
data class BeanCreateRedPacket(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("sender")
    val sender: String = "",
    @SerializedName("receiver_id")
    val receiverId: Long = 0,
    @SerializedName("receiver")
    val receiver: String = "",
    @SerializedName("amount")
    val amount: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("op_time")
    val opTime: String = "",
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("group_id")
    val groupId: Long = 0,
    @SerializedName("packet_type")
    val packetType: Int = 0,
    @SerializedName("total_count")
    val totalCount: Int = 0,
    @SerializedName("left_count")
    val leftCount: Int = 0
)
