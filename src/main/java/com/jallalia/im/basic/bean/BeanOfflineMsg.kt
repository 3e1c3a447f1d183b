/*
 * Gson target for an offline-message payload, with counts and the last message's date.
 */
package com.jallalia.im.basic.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The first message, the messages and the at-messages stay raw JsonElement values for callers to
 * decode; lastMsgData reads key last_msg_date.
 */
data class BeanOfflineMsg(
        @SerializedName("first")
        var first: JsonElement? = null,
        @SerializedName("msgs")
        var msgs: MutableList<JsonElement>? = ArrayList(),
        @SerializedName("at_msg")
        var atMsg: List<JsonElement>? = ArrayList(),
        @SerializedName("total")
        var total: Int = 0,
        @SerializedName("total_unread")
        var total_unread: Int = 0,
        @SerializedName("last_msg_date")
        var lastMsgData: Long = 0
)
