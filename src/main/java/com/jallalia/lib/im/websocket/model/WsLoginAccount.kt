/*
 * Gson body that carries one login account string under the JSON key login_account.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class WsLoginAccount(
    @SerializedName("login_account")
    var loginAccount: String
)
