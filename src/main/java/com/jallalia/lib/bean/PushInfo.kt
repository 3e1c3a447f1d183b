/*
 * Carries an integer type and two strings mapped from JSON keys, and is Serializable for Java
 * object streams.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PushInfo(
    @SerializedName("p_type")
    val pType: Int = 0,
    @SerializedName("app_id")
    val appId: String = "",
    @SerializedName("phone")
    val phone: String = ""
) : Serializable
