/*
 * Serializable Gson model carrying one token string, empty when absent.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanKickDeviceResult(

    @SerializedName("token")
    val token: String = ""

) : Serializable
