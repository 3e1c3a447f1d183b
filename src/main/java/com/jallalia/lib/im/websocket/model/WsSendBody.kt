package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * 发送消息主要主体
 */
data class WsSendBody<T>(
    @SerializedName("id", alternate = [])
    var id: String = "",

    @SerializedName("token", alternate = [])
    var token: String? = "",

    @SerializedName("msgType", alternate = [])
    var msgType: IMConversationType = IMConversationType.Single,

    @SerializedName("data", alternate = [])
    var data: T? = null
)
