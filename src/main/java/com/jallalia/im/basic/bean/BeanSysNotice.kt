/*
 * Holds one notice record read by Gson. Each property is bound to a JSON key through
 * @SerializedName, which maps snake_case keys such as create_time to camelCase names.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson leaves any key
 * missing from the JSON at these defaults.
 */
data class BeanSysNotice(
    @SerializedName("id") var id: Long = 0,
    @SerializedName("title") var title: String = "",
    @SerializedName("content") var content: String = "",
    @SerializedName("pic") var pic: String = "",
    @SerializedName("t") var t: Int = 0,
    @SerializedName("status") var status: Int = 0,
    @SerializedName("create_time") var createTime: Long = 0,
    @SerializedName("send_time") var sendTime: Long = 0,
    @SerializedName("creator") var creator: Int = 0,
    @SerializedName("finish_time") var finishTime: Long = 0,
    @SerializedName("type") var type: Int = 0,
)
