/*
 * Gson model of five strings read from JSON keys, with long_service bound to the camel-case
 * longService and every field defaulting to empty.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BaseInfo(
    @SerializedName("home")
    val home: String = "",
    @SerializedName("long_service")
    val longService: String = "",
    @SerializedName("offline")
    val offline: String = "",
    @SerializedName("short")
    val short: String = "",
    @SerializedName("socket")
    val socket: String = ""
)
