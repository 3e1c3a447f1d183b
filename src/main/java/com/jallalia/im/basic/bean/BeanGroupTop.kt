/*
 * Holds one pinned group message as a Serializable value, with Gson reading each field from the
 * JSON key of the same name; every field defaults to zero or empty.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanGroupTop(
    @SerializedName("groupId")
    var groupId: Long = 0L,
    @SerializedName("senderId")
    var senderId: Long = 0L,//发送userId
    @SerializedName("sendTime")
    var sendTime: Long = 0L,//发送时间
    @SerializedName("stickTime")
    var stickTime: Long = 0L,//置顶时间
    @SerializedName("contentType")
    var contentType: Int = 0,
    @SerializedName("content")
    var content: String = "",//发送文本内容
    @SerializedName("msgId")
    var msgId: Long = 0L//消息id
) : Serializable
