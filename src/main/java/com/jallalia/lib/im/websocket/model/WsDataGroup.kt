package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds this through the no-arg constructor and missing
 * keys keep these defaults. The JSON key for senderName is "sendername", all lower case.
 */
data class WsDataGroup(
    @SerializedName("msg")
    var msg: String = "",
    @SerializedName("idname")
    var idname: List<String>? = null,
    @SerializedName("groupname")
    var groupname: String = "",
    @SerializedName("groupid")
    var groupid: String? = null,
    @SerializedName("contentType")
    var contentType: Int = 0,
    @SerializedName("token")
    var token: String = "",
    @SerializedName("senderid")
    var senderid: String = "",
    @SerializedName("ownerid")
    var ownerid: String = "",
    @SerializedName("date")
    var date: Long = 0L,
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("msgId")
    var msgId: Long = 0,
    @SerializedName("bubbleId")
    var bubbleId: Int = 0,
    @SerializedName("sendername")
    var senderName: String = "",
)
