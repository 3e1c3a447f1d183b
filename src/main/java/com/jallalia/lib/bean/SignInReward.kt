/*
 * Gson model of a sign-in reward: amount, hint text and an enable flag, mapped from capitalized
 * JSON keys.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class SignInReward(
    @SerializedName("RewardAmount") val rewardAmount: Double = 0.0,
    @SerializedName("HintText") val hintText: String = "",
    @SerializedName("EnableReward") val enableReward: Boolean = false
)
