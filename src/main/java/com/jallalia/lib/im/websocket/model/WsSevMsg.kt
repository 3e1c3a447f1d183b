/*
 * Holds one chat message sent by the server and parsed by Gson: a payload of generic type T plus
 * message id, sender, content type, timestamp, sender profile fields and an integer kind flag.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * The date field is filled from either a "date" or a "time" key in the JSON.
 */
data class WsSevMsg<T>(
        @SerializedName("msg")
        var msg: T ? = null,
        @SerializedName("msgId")
        var msgId: Long? = null,

        @SerializedName("senderid")
        var senderid: String = "",

        @SerializedName("contentType")
        var contentType: IMElemType = IMElemType.Text,

        @SerializedName(value = "date", alternate = ["time"])
        var date: Long = 0,

        @SerializedName("nickname")
        var nickname: String = "",

        @SerializedName("usericon")
        var usericon: String = "",

        /**
         * 默认 0
         * */
        @SerializedName("kfType")
        var kfType: Int = 0

)
