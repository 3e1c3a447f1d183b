package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Status of group.
 */
data class IMBeanGroupStatus(
    @SerializedName("cloud_pay")
    var cloudPay: Int = 0,
    @SerializedName("destory")
    var destory: Int = 0,
    @SerializedName("our_pay")
    var ourPay: Int = 0,
    @SerializedName("timer_clear")
    var timerClear: Int = 0
)
