/*
 * Gson-mapped award pairing a day count with a numeric creation time.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanVipAward(
    @SerializedName(value = "days") val days: Int = 0,
    @SerializedName(value = "create_time") val createTime: Long = 0,
)
