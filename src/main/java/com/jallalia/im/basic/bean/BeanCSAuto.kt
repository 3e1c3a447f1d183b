/*
 * Gson maps the snake_case JSON key create_time onto createTime, and every other key matches its
 * field name.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing JSON keys leave zero or empty values.
 */
data class BeanCSAuto(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("create_time")
    var createTime: String = "",
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("key")
    var key: String = "",
    @SerializedName("rank")
    var rank: Int = 0,
    @SerializedName("title")
    var title: String = ""
)
