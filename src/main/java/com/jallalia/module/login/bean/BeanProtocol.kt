/*
 * Holds one protocol record that Gson fills from JSON by the annotated keys.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

/**
 * Each default leaves absent JSON keys as empty text or zero.
 */
data class BeanProtocol(
    @SerializedName("content")
    val content: String = "",
    @SerializedName("create_time")
    val createTime: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("type")
    val type: Int = 0
)
