package com.jallalia.lib.im.websocket.receive

import com.google.gson.annotations.SerializedName

/**
 * The msgMode of a group management notice: what the managers may do (administrator) and what
 * the members are shown (displayAuth).
 */
data class IMBeanType(
    @SerializedName("administrator")
    var administrator: Map<String, Any?>? = null,
    @SerializedName("displayAuth")
    var displayAuth: Map<String, Any?>? = null,
    @SerializedName("msgMemo")
    var msgMemo: Int? = null
)
