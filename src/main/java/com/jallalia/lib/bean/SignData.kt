/*
 * Gson model of sign-in state: today's flag, monthly detail entries, total count and
 * consecutive-day streak, defaulting to false, empty or zero.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class SignData(
    @SerializedName("today_is_sign") val todayIsSign: Boolean = false,
    @SerializedName("monthly_sign_data") val monthlySignData: List<MonthlySignDetail> = emptyList(),
    @SerializedName("total_sign_count") val totalSignCount: Int = 0,
    @SerializedName("continuous_sign_in_days") val continuousSignInDays: Int = 0
)
