/*
 * Order status read by Gson; status and msg stay Strings, and missing keys default to empty.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanOrderStatus(
    @SerializedName("paymentModeAlias")
    val paymentModeAlias: String="",
    @SerializedName("status")
    val status: String="",
    @SerializedName("msg")
    val msg: String="",
)
