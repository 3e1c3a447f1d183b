/*
 * Holds two nullable lists of BeanSensitiveInfo, read from the JSON keys words and urls.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class SensitiveConfig(
    @SerializedName("words")
    val sensitiveChatWord: List<BeanSensitiveInfo>? = emptyList(),
    @SerializedName("urls")
    val sensitiveUrls: List<BeanSensitiveInfo>? = emptyList()
)
