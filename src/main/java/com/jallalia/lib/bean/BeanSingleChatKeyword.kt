/*
 * Serializable Gson model; since every parameter has a default, Kotlin emits a no-arg constructor,
 * so absent keys keep their defaults.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanSingleChatKeyword(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("keyword_url")
    val keywordUrl: String = "",
    @SerializedName("update_time")
    val updateTime: String = "",
    @SerializedName("version")
    val version: Long = 0
): Serializable {
    /**
     * The keywordUrl property's getter already takes the JVM name getKeywordUrl, so Java sees this
     * as keywordUrlOf().
     */
    @JvmName("keywordUrlOf") fun getKeywordUrl() = keywordUrl
}
