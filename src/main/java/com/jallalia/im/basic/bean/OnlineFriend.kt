/*
 * Serializable Gson model of a user's online state; every field has a default, giving a
 * no-argument constructor.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class OnlineFriend(@SerializedName("user_id")
                   var userId: String = "",
                   @SerializedName("is_online")
                   var isOnline: Boolean = false,
                   @SerializedName("last_use_time")
                   var lastUseTime: Long = 0) : Serializable
