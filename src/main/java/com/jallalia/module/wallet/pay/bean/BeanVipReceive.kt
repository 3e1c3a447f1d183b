/*
 * Holds one reward tier that Gson parses from the JSON keys shown. Any absent key leaves its field
 * at zero.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanVipReceive(
    @SerializedName("id") val id: Long = 0L,

    @SerializedName("vip_days") val vipDays: Int = 0,
    //后台表示需要邀请的人数
    @SerializedName("people") val people: Int = 0,
    @SerializedName("status") val status: Int = 0,
)
