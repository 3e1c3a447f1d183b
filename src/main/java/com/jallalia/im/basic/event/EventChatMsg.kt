/*
 * Mutable record holding a SendStatus; when Gson deserializes it, date also accepts the JSON key
 * time.
 */
package com.jallalia.im.basic.event

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.status.SendStatus

data class EventChatMsg(var seq: Long, var msgId: Long?, @SerializedName("date", alternate = ["time"]) var date: Long?, var code :Int, var status: SendStatus, var msg : String?)
