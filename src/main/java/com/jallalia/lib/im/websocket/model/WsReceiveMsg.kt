package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * ws接收的消息内容
 */
data class WsReceiveMsg<T>(
    @SerializedName("token", alternate = [])
    var token: String = "",

    @SerializedName("msg", alternate = [])
    var msg: T? = null,

    @SerializedName("msgId", alternate = [])
    var msgId: Long? = null,

    @SerializedName("senderid", alternate = [])
    var senderid: String = "",//发送者id

    @SerializedName("contentType", alternate = [])
    var contentType: IMElemType = IMElemType.Text,

    @SerializedName("date", alternate = ["time"])
    var date: Long = 0,//时间

    @SerializedName("groupid", alternate = [])
    var groupid: String = "",//群id

    @SerializedName("stage", alternate = [])
    var stage: Int = 0,//消息的阅读进度
    @SerializedName("destroy", alternate = [])
    var destroy: Int = 0,//阅后即焚时长

    // 是否是自己发的消息
    @SerializedName("own", alternate = [])
    var own: Int = 0,

    @SerializedName("userids", alternate = [])
    var userids: Any = Any(),
    @SerializedName("bubbleId", alternate = [])
    var bubbleId: Int = 0,

    @SerializedName("read_time", alternate = [])
    var readTime: Long = 0,//已读时间
    )
