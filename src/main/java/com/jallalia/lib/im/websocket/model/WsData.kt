/*
 * Generic Gson envelope for websocket payloads: the caller picks msg's type T, while groupid and
 * requestType stay null when absent.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class WsData<T>(
    @SerializedName("contentType") var contentType: Int = 0,
    @SerializedName("msg") var msg: T? = null,
    @SerializedName("applyMsg") var applyMsg: String = "",
    @SerializedName("groupid") var groupid:String? = null,
    @SerializedName("requestType") var requestType:Int? = null,
)
