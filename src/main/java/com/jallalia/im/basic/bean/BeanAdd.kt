/*
 * Every field has a default, so Kotlin generates a no-arg constructor and any key missing from the
 * JSON keeps zero or empty.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanAdd(
    @SerializedName("senderId")
    var senderId: Long = 0,
    @SerializedName("type")
    var type: Int =0,
    @SerializedName("content")
    var content: String = "",
    @SerializedName("msgId")
    var msgId: Long = 0
)
