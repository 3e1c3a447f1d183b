/*
 * Holds an income summary that Gson parses. The amounts stay strings as sent, so any arithmetic
 * needs parsing first, and absent keys leave empty strings.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class IncomeInfo(
    @SerializedName("freeze")
    val freeze: String = "",
    @SerializedName("pending")
    val pending: String = "",
    @SerializedName("total")
    val total: String = "",
    @SerializedName("withdraw")
    val withdraw: String = "",
    @SerializedName("illustrate")
    val illustrate: String = "",
)
