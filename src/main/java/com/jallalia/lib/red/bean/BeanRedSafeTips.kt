/*
 * Pairs a remark string with a tips string, both read from JSON.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanRedSafeTips(
    @SerializedName("remark")
    val remark: String,
    @SerializedName("tips")
    val tips: String
)
