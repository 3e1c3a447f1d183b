/*
 * Holds a user parsed by Gson, mapping snake_case JSON keys like head_icon to camelCase
 * properties.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanKoulingUser(
    @SerializedName("account")
    val account: String,
    @SerializedName("head_icon")
    val headIcon: String,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("user_id")
    val userId: Long
)
