package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

// 账号过期 销毁通知
data class BeanAccountExpired(
    @SerializedName("bubbleId") val bubbleId: Int = 0,
    @SerializedName("contentType") val contentType: Int = 0,
    @SerializedName("date") val date: Long = 0,
    @SerializedName("destroy") val destroy: Int = 0,
    @SerializedName("kfType") val kfType: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("msgId") val msgId: Long = 0,
    @SerializedName("senderid") val senderid: String = "",
    @SerializedName("read_time") val readTime: Long = 0
)
