/*
 * One app configuration switch read from JSON: a numeric switch_type, an on/off status, a VIP flag
 * and a nested remark.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

data class BeanAppConfigSwitch constructor(
    @SerializedName("remark")
    val remark: BeanAppConfigRemark = BeanAppConfigRemark(),
    @SerializedName("status")
    val status: Boolean = false,
    @SerializedName("switch_type")
    val switchType: Int = 0,
    @SerializedName("vip")
    val vip: Boolean = false
)
