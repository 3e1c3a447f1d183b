/*
 * Gson model pairing a time value with a user, whose userId is a Long.
 */
package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName

data class BeanCardTime(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("time")
    val time: Int = 0, // 0
    @SerializedName("user_id")
    val userId: Long = 0
)
