/*
 * Serializable event carrying one url, empty by default.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EventVersion(
    @SerializedName("url")
    var url: String = ""
):Serializable
