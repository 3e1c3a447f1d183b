package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

/**
 * The message of a timed (scheduled) group message, sent and read with the same keys as a group
 * message frame (WsDataGroup). msg is the content, usually the JSON string of the body.
 */
data class TimedMessage<T>(
    @SerializedName("msg")
    var msg: T?,
    @SerializedName("senderid")
    var senderid: String? = null,
    @SerializedName("groupid")
    var groupid: String? = null,
    @SerializedName("contentType")
    var contentType: Int = 0,
    @SerializedName("msgId")
    var msgId: Long? = null,
    @SerializedName("date")
    var date: Long = 0L
)

/**
 * An empty timed message with a string body, to be filled in before it is sent.
 */
fun TimedMessage(): TimedMessage<String> = TimedMessage<String>(null)
