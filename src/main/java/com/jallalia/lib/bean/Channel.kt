/*
 * Serializable Gson model pairing an Android channel string, default empty, with
 * default-constructed push info.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Channel(
    @SerializedName("android_channel")
    val androidChannel: String = "",
    @SerializedName("push_info")
    val pushInfo: PushInfo = PushInfo()
) : Serializable
