/*
 * Gson model of one appeal record; each property is read from the snake_case JSON key in its
 * SerializedName, not from its Kotlin name.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class BeanAppeal(
    @SerializedName("appeal_time")
    val appealTime: Long,
    @SerializedName("expire")
    val expire: Int,
    @SerializedName("img")
    val img: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("type")
    val type: Int,
    @SerializedName("user_id")
    val userId: Long
)
