/*
 * Generic Gson envelope for a chat message, whose payload type T is picked by the caller and
 * tagged with an IMElemType contentType.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * Defaults give a Text message with no payload, stage 0, last 0 and bubbleId 0, while msgId and
 * destroy stay null unless set.
 */
data class WsMsg<T>(
    @SerializedName("contentType")
    var contentType: IMElemType = IMElemType.Text,
    @SerializedName("msg")
    var msg: T? = null,
    @SerializedName("stage")
    var stage: Int = 0,
    @SerializedName("last")
    var last: Int? = 0,
    @SerializedName("msgId")
    var msgId: Long? = null,
    @SerializedName("destroy")
    var destroy: Int? = null,
    @SerializedName("bubbleId")
    var bubbleId: Int = 0
)
