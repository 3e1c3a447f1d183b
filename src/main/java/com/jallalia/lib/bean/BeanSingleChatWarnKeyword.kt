/*
 * Serializable Gson model adding warn_content; all-default parameters yield a no-arg constructor,
 * though an explicit JSON null still overrides a default.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanSingleChatWarnKeyword(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("keyword_url")
    val keywordUrl: String = "",
    @SerializedName("warn_content")
    val warnContent: String = "",
    @SerializedName("update_time")
    val updateTime: String = "",
    @SerializedName("version")
    val version: Long = 0
): Serializable
