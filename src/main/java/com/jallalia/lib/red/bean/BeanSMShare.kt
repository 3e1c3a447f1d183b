package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * No defaults, so Gson skips the constructor and a missing field leaves null here.
 */
data class BeanSMShare(
    @SerializedName("url")
    val url: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String
)
