/*
 * Gson-mapped reply with only an integer "type", zero when missing.
 */
package com.jallalia.lib.im.http

import com.google.gson.annotations.SerializedName

data class BeanSecretCheckKouling(
    @SerializedName("type")
    val type: Int = 0
)
