/*
 * Gson-mapped Serializable record with a title, content and creation time, where the time stays
 * the raw JSON string.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The id here is an Int, unlike the Long id in BeanSafeClass.
 */
data class BeanSafeClassChild(
    @SerializedName("class")
    val classX: Int,
    @SerializedName("content")
    val content: String,
    @SerializedName("create_time")
    val createTime: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: Int
) : Serializable
