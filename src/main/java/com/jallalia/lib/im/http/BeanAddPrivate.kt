/*
 * Gson-mapped reply with a message and private time, defaulting to empty and zero.
 */
package com.jallalia.lib.im.http

import com.google.gson.annotations.SerializedName

data class BeanAddPrivate(
    @SerializedName("Msg") val msg : String = "",
    @SerializedName("PrivateTime") val privateTime : Long = 0L
)
