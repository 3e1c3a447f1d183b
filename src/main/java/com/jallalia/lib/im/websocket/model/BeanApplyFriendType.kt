/*
 * Gson model pairing a name with a type string, both defaulting empty.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class BeanApplyFriendType(
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: String = ""
)
