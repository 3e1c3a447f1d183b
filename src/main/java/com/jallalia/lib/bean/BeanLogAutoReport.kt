/*
 * One automatic log report entry for Gson. Phone, reportDate and recordId have no defaults and
 * must be passed when built in Kotlin, while account keeps its field name as its key.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanLogAutoReport(
    @SerializedName("appid")
    val appId: String = "",
    val account: String = "",
    val phone: String,
    @SerializedName("report_date")
    val reportDate: String,
    @SerializedName("record_id")
    val recordId: Long,
    @SerializedName("report_os_type")
    val reportOsType: Int = 0
)
