/*
 * Holds a system notice that Gson parses from JSON, with each property bound to a snake_case key
 * through @SerializedName.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these defaults (os stays 2); ts reads key "t".
 */
data class BeanNewSysNotice(
    @SerializedName("contents")
    var contents: List<String> = emptyList(),
    @SerializedName("create_time")
    var createTime: Long = 0,
    @SerializedName("creator")
    var creator: Int = 0,
    @SerializedName("finish_time")
    var finishTime: Long = 0,
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("os")
    var os: Int = 2,
    @SerializedName("pics")
    var pics: List<String> = emptyList(),
    @SerializedName("send_time")
    var sendTime: Long = 0,
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("t")
    var ts: List<Int> = emptyList(),
    @SerializedName("titles")
    var titles: List<String> = emptyList(),
    @SerializedName("type")
    var type: Int = 0
)
