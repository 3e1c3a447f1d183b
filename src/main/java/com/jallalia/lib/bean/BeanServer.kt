/*
 * Holds an entrance time and entrance strings; missing keys give 0 and empty.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanServer(
    @SerializedName("entrance_time")
    val entranceTime: Long = 0,
    @SerializedName("entrance_list")
    val entranceList: List<String> = emptyList(),
)
