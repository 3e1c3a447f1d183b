/*
 * Gson-mapped reply with one "code" that is a string here, empty when missing.
 */
package com.jallalia.lib.im.http

import com.google.gson.annotations.SerializedName

data class BeanSecretPrivateKouling(
    @SerializedName("code")
    val code: String = ""
)
