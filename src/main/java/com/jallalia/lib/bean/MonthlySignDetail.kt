package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/** 本月是否签到的信息 */
data class MonthlySignDetail(
    @SerializedName("date")
    val date: String = "",
    @SerializedName("is_sign")
    val isSign: Boolean = false,
)
