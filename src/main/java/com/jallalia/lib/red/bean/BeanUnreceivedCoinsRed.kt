/*
 * Holds one unreceived red-packet entry decoded by Gson from snake_case JSON keys.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Status has no SerializedName, so Gson matches the key "status" under its default naming. It
 * defaults to 1, not 0, when that key is absent.
 */
data class BeanUnreceivedCoinsRed(
    @SerializedName("amount")
    var amount: Int = 0,
    @SerializedName("create_time")
    var createTime: Long = 0,
    @SerializedName("packet_t")
    var packetT: String = "",
    @SerializedName("request_id")
    var requestId: Long = 0,
    @SerializedName("sender_id")
    var senderId: Long = 0,
    @SerializedName("title")
    var title: String = "",
    //状态
    var status: Int = 1
)
