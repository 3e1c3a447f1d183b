package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * With no default, Gson bypasses the constructor, so an absent key leaves 0.
 */
data class SystemConfig(
    @SerializedName("forward_voice") val forwardVoice: Int,
    // The key word HttpCons.getKeyWord stores; absent in most replies.
    @SerializedName("word") val word: String? = null
)
