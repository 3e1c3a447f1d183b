/*
 * Gson-mapped invite summary; every property has a default, so keys absent from the JSON keep zero
 * or false.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanInviteHome(
    @SerializedName("inviter")
    val inviter: Long = 0,
    @SerializedName("free_vip")
    val freeVip: Boolean = false,
    @SerializedName("invite_user_num")
    val inviteUserNum: Int = 0,
    @SerializedName("get_vip_days")
    val getVipDays: Int = 0
)
