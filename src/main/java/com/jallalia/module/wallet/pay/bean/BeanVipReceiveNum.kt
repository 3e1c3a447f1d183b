/*
 * Pairs the reward tier list with an invite count. The list is nullable, so callers must handle
 * null.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanVipReceiveNum(
    @SerializedName("list") val list: List<BeanVipReceive>? = arrayListOf(),
    @SerializedName("invite_num") val inviteNum: Int = 0,
)
