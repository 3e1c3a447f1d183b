/*
 * Gson model of login options: AuthMethod settings for mail and phone, plus an integer account
 * value.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class AuthConfig(
    @SerializedName("mail")
    val mail: AuthMethod = AuthMethod(),
    @SerializedName("phone")
    val phone: AuthMethod = AuthMethod(),
    @SerializedName("account")
    val account: Int = 0
)
