/*
 * Reply to a user-info update: code, data string and message text.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class UserInfoUpdate(
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: String,
    @SerializedName("msg") val msg: String
)
