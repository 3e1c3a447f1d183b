/*
 * Holds one coupon as Gson parses it, each annotated field bound to its JSON key; select and use
 * lack annotations, so Gson binds them by field name, and they stay mutable.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanCoupon(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("user_id")
    val userId: Long = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("create_time")
    val createTime: Long = 0,
    @SerializedName("start_time")
    val startTime: Long = 0,
    @SerializedName("end_time")
    val endTime: Long = 0,
    @SerializedName("status")
    val status: Int = 0,
    var select: Boolean = false,
    var use:Boolean = false,//是否使用
)
