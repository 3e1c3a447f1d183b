/*
 * Gson body that carries one mail string under the JSON key mail.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class WsMail(
    @SerializedName("mail")
    var mail: String
)
