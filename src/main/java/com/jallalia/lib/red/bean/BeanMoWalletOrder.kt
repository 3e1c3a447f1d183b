package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an absent order_no leaves orderNo empty.
 */
data class BeanMoWalletOrder(
    @SerializedName("order_no") val orderNo: String = "",
    // The transfer check answers with the Mo transfer limits: per day, used today, remaining.
    @SerializedName("day_limit") val mDayLimit: Double = 0.0,
    @SerializedName("used_limits") val mUsedLimits: Double = 0.0,
    @SerializedName("ren_limits") val mRenLimits: Double = 0.0
)
