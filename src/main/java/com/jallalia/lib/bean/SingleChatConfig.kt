/*
 * Single-chat settings from JSON: a keyword object plus a warning-word list that is nullable, so
 * readers must handle null.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class SingleChatConfig(
    @SerializedName("keyword") val singleChatKeyword: BeanSingleChatKeyword = BeanSingleChatKeyword(),
    @SerializedName("warn_words") val singleChatWarnKeyword: List<BeanSingleChatWarnKeyword>? = emptyList()
)
