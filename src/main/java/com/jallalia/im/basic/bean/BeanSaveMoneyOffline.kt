/*
 * Gson-decoded record holding text content, three Long time values and a Long id; isSent arrives
 * as an Int, not a Boolean.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanSaveMoneyOffline(
    @SerializedName("content")
    val content: String,
    @SerializedName("create_time")
    val createTime: Long,
    @SerializedName("expiration_time")
    val expirationTime: Long,
    @SerializedName("id")
    val id: Long,
    @SerializedName("is_sent")
    val isSent: Int,
    @SerializedName("order_time")
    val orderTime: Long
)
