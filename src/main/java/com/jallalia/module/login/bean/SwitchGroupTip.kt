/*
 * Holds a switch value, tip text and amount that Gson reads from JSON.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

data class SwitchGroupTip(
    @SerializedName("switch") val switch: Int,
    @SerializedName("tip") val tip: String,
    @SerializedName("tip_am") val tipAm: Long
)
