/*
 * Gson model holding two integer flags, each zero when the key is missing.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class AuthMethod(

    @SerializedName("verify")
    val verify: Int = 0,
    @SerializedName("password")
    val password: Int = 0

)
