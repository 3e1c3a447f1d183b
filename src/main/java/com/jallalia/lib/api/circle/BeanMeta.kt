/*
 * Gson-mapped media metadata: height, width, snapshot URL, duration and size.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are absent keep zero or empty values.
 */
data class BeanMeta(
    @SerializedName("height") val height: Int = 0,
    @SerializedName("width") val width: Int = 0,
    @SerializedName("snapshotUrl") val snapshotUrl: String = "",
    @SerializedName("duration") val duration: Long = 0,
    @SerializedName("size") val size: Long = 0
)
