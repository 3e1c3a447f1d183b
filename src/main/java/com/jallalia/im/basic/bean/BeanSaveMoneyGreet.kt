/*
 * Maps a JSON object holding greetings, auto-push picture and word, a reply text and an integer
 * id.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds each property to its snake_case JSON key, so Kotlin names can change
 * freely.
 */
data class BeanSaveMoneyGreet(
    @SerializedName("auto_push_pic") val autoPushPic: String,
    @SerializedName("auto_push_word") val autoPushWord: String,
    @SerializedName("greetings") val greetings: String,
    @SerializedName("id") val id: Int,
    @SerializedName("not_command_reply") val notCommandReply: String,
)
