package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * 提现规则
 */
data class WithdrawRule(
    @SerializedName("url")
    val url: String = ""
)
