/*
 * Holds one sensitive-content record, with mutable fields except content.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * url reads url or sensitive_url, and updateTime reads update_time or create_time, so two reply
 * shapes fill the same fields.
 */
data class BeanSensitiveInfo(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName(value = "url", alternate = ["sensitive_url"])
    var url: String = "",
    @SerializedName("version")
    var version: Int = 0,
    @SerializedName(value = "update_time", alternate = ["create_time"])
    var updateTime: String = "",
    @SerializedName("content")
    val content: String = ""
)
