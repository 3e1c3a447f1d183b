/*
 * Serializable Gson model of one device entry keyed by uid, token, client_type, device_name and
 * device_id.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All defaults give a no-argument constructor, so missing keys stay zero or empty.
 */
data class BeanLoggedDevice(
    @SerializedName("uid")
    val uid: Long = 0,
    @SerializedName("token")
    var token: String = "",
    @SerializedName("client_type")
    var clientType: Int = 0,
    @SerializedName("device_name")
    var deviceName: String = "",
    @SerializedName("device_id")
    var deviceId: String = ""
) : Serializable
