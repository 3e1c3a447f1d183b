/*
 * Reply variant whose msg field also reads from a "message" key through Gson, with its data held
 * as a string.
 */
package com.jallalia.lib.scoket

import com.google.gson.annotations.SerializedName

data class BeanResponse2(
    val code: Int,
    @SerializedName(value = "msg", alternate = ["message"])
    var msg: String = "",
    val data: String
)
