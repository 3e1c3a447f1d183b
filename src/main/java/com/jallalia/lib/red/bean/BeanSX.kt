/*
 * Holds every field of a JSON reply as a string, with each field defaulting to empty.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanSX(
    @SerializedName("create_time")
    var createDateTime: String = "",
    @SerializedName("createStatus")
    var createStatus: String = "",
    @SerializedName("hmac")
    var hmac: String = "",
    @SerializedName("merchantId")
    var merchantId: String = "",
    @SerializedName("request_id")
    var requestId: String = "",
    @SerializedName("status")
    var status: String = "",
    @SerializedName("token")
    var token: String = "",
    @SerializedName("walletId")
    var walletId: String = ""
)
