/*
 * Monthly trade statistics read by Gson from camelCase keys; totalCount is a string while
 * totalAmount is an integer.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanNewSXStatistics(
    @SerializedName("direction") val direction: String = "",
    @SerializedName("totalAmount") val totalAmount: Int = 0,
    @SerializedName("totalCount") val totalCount: String = "",
    @SerializedName("tradeMonth") val tradeMonth: String = ""
)
