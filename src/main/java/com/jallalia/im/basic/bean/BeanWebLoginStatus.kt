/*
 * Holds two integer flags from JSON about a web session kick-out and login, both defaulting to 0.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanWebLoginStatus(
        @SerializedName("kick_out_success")
        var kickOutSuccess: Int = 0,
        @SerializedName("web_is_login")
        var webIsLogin: Int = 0
)
