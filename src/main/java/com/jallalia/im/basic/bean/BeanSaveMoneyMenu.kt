/*
 * Holds one Gson-decoded record of three parallel menu slots (first, second and third), each with
 * the same five fields. Each @SerializedName maps a snake_case JSON key onto a camelCase property.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Each slot holds display text, an Int type code, a picture string, a url and a word, all non-null
 * in the Kotlin signature.
 */
data class BeanSaveMoneyMenu(
    @SerializedName("first_menu")
    val firstMenu: String,
    @SerializedName("first_menu_type")
    val firstMenuType: Int,
    @SerializedName("first_pic")
    val firstPic: String,
    @SerializedName("first_url")
    val firstUrl: String,
    @SerializedName("first_word")
    val firstWord: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("second_menu")
    val secondMenu: String,
    @SerializedName("second_menu_type")
    val secondMenuType: Int,
    @SerializedName("second_pic")
    val secondPic: String,
    @SerializedName("second_url")
    val secondUrl: String,
    @SerializedName("second_word")
    val secondWord: String,
    @SerializedName("third_menu")
    val thirdMenu: String,
    @SerializedName("third_menu_type")
    val thirdMenuType: Int,
    @SerializedName("third_pic")
    val thirdPic: String,
    @SerializedName("third_url")
    val thirdUrl: String,
    @SerializedName("third_word")
    val thirdWord: String
)
