/*
 * Gson-mapped chat type, chat id and end time, read from snake_case JSON keys.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanChatTimeRange(
    @SerializedName("chat_type")
    val chatType: Int = 0,
    @SerializedName("chat_id")
    val chatId: Long = 0,
    @SerializedName("end_time")
    val endTime: Long = 0,
)
