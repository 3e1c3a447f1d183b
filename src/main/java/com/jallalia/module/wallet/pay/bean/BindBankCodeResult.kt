/*
 * Holds the ref string from a bind result. It stays empty when the key is absent.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BindBankCodeResult(
    @SerializedName("ref")
    val ref: String = "",
)
