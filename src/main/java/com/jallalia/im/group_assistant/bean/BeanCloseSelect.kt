/*
 * Serializable Gson model holding one Int, read from the JSON key t.
 */
package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanCloseSelect(
    @SerializedName("t")
    val t: Int = 0,
) : Serializable
