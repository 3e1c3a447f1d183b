/*
 * Gson reads the capitalised "Msg" key and "code"; code is 1 when missing.
 */
package com.jallalia.lib.im.http

import com.google.gson.annotations.SerializedName

data class BeanCheckPrivateKouling(
    @SerializedName("Msg")
    val msg: String = "",
    @SerializedName("code")
    val code: Int = 1
)
