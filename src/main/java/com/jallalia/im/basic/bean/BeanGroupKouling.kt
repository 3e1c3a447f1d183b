/*
 * Wraps the single string from the JSON key cmd.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupKouling(
    @SerializedName("cmd") val cmd: String
)
