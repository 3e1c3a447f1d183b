/*
 * Carries Gson-mapped transfer data for a user: amounts, limits, a nonce and the recipient's
 * names, icon and id.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanUserTransferInfo(
    @SerializedName("amount")
    val amount: Int,
    @SerializedName("day_height")
    val dayHeight: Int,
    @SerializedName("per_limit")
    val height: Int,
    @SerializedName("lowest")
    val low: Int,
    @SerializedName("nonce")
    val nonce: String,
    @SerializedName("real_name")
    val realName: String,
    @SerializedName("nick_name")
    val nickName: String,
    @SerializedName("usable_am")
    val usableAm: Int,
    @SerializedName("user_icon")
    val userIcon: String,
    @SerializedName("user_id")
    val userId: Long
)
