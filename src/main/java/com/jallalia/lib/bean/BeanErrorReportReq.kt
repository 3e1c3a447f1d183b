/*
 * Error report request body for Gson. Each field maps to a lowercase or snake_case JSON key, and
 * os defaults to 1 while the other fields default to empty or zero.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanErrorReportReq(
    @SerializedName("url")
    val url: String = "",
    @SerializedName("date")
    val date: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("appid")
    val appId: String = "",
    @SerializedName("account")
    val account: String = "",
    @SerializedName("os")
    val os: Int = 1,
    @SerializedName("auto_id")
    val autoId: Long = 0,
)
