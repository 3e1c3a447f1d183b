/*
 * Gson-mapped record with an id, title, icon and Int codes; Serializable lets an instance be
 * written with Java serialization.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key "class" is a Kotlin keyword, so it maps to classX.
 */
data class BeanSafeClass(
    @SerializedName("class")
    val classX: Int,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("id")
    val id: Long,
    @SerializedName("status")
    val status: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: Int
) : Serializable
