package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * ws接收消息结构
 */
data class WsRecBody<T>(
    @SerializedName("msgType", alternate = [])
    var msgType: IMConversationType = IMConversationType.Single,//会话类型


    @SerializedName("code", alternate = [])
    var status: Int = 0,//消息状态码

    @SerializedName("msg", alternate = [])
    var msg: String? = null,//消息内容

    @SerializedName("token", alternate = [])
    var token: String? = "",

    @SerializedName("date", alternate = ["time"])
    var date: Long? = 0,//时间

    @SerializedName("msgId", alternate = [])
    var serverId: Long = 0,//服务器消息id

    @SerializedName("data", alternate = [])
    var data: T? = null
)
