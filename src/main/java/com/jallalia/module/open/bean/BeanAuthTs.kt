/*
 * Gson-mapped ts and cv pair, with cv held as a String, unlike BeanAuthAppInfo.
 */
package com.jallalia.module.open.bean

import com.google.gson.annotations.SerializedName

data class BeanAuthTs(
    @SerializedName("ts")
    var ts: String = "",
    @SerializedName("cv")
    var cv: String = "",
)
