/*
 * Wraps a single integer status read from JSON, zero by default.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class StatusInfo(
    @SerializedName("status")
    val status: Int = 0
)
