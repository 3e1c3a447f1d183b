/*
 * Gson body that carries one phone string under the JSON key phone.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class WsPhone(
    @SerializedName("phone")
    var phone: String
)
