/*
 * Wraps report entries under the JSON key list, empty by default.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanLogAutoReportList(
    @SerializedName("list")
    val errorReportS: List<BeanLogAutoReport> = listOf()
)
