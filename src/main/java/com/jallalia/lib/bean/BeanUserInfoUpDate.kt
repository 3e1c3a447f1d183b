/*
 * Gson-mapped update payload pairing a numeric change_type with its change_value.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanUserInfoUpDate(
    @SerializedName("change_type")
    val changeType: Int = 0,
    @SerializedName("change_value")
    val changeValue: String = ""
)
