/*
 * Carries wallet fields read from JSON by Gson; each property is a mutable var with a default, so
 * missing keys keep it and callers may overwrite values.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanOpenWallter(
    @SerializedName("merchant_id")
    var merchantId: String = "",
    @SerializedName("request_id")
    var requestId: String = "",
    @SerializedName("wallet_id")
    var walletId: String = "",
    @SerializedName("wallet_status")
    var walletStatus: String = "",
    @SerializedName("upgrade")
    var upgrade: Int = 0,
    @SerializedName("secret_key")
    var secrekey: String = ""
)
