/*
 * Gson-mapped withdrawal record with a numeric time, channel, actual and back amounts, order
 * number, status and reason.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
data class BeanWithDrawRecord(
    @SerializedName("withdraw_time")
    var withdrawTime:Long = 0,
    @SerializedName("channel_recharge")
    var channelRecharge:Int = 0,
    @SerializedName("actual_amount")
    var actualAmount: Int = 0,
    @SerializedName("back_amount")
    var backAmount: Int = 0,
    @SerializedName("order_no")
    var orderNo: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("reason")
    var reason: String = ""
)
