/*
 * Holds a transfer user that Gson reads from snake_case JSON keys, and converts it to
 * BeanUserTransferInfo for code that uses that type.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanMoTransferUser(
    @SerializedName("amount") val amount: Int = 0,
    @SerializedName("day_height") val dayHeight: Int = 0,
    @SerializedName("height") val height: Int = 0,
    @SerializedName("low") val low: Int = 0,
    @SerializedName("nonce") val nonce: String = "",
    @SerializedName("real_name") val realName: String = "",
    @SerializedName("nick_name") val nickName: String = "",
    @SerializedName("usable_am") val usableAm: Int = 0,
    @SerializedName("user_icon") val userIcon: String = "",
    @SerializedName("user_id") val userId: Long = 0L
) {
    fun toOldTransferUser(): BeanUserTransferInfo {
        // The arguments are positional, so reordering these properties or the target's parameters
        // would silently swap values of the same type, such as amount and height.
        return BeanUserTransferInfo(amount, dayHeight, height, low, nonce, realName, nickName, usableAm, userIcon, userId)
    }
}
