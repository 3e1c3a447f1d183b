package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

/**
 *描    述: 提现弹窗开关
 */
data class BeanWithdrawTip(
    @SerializedName("amount")
    val amount: Long,

    @SerializedName("force")
    val force: Int,

    @SerializedName("switch")
    val switch: Int
)
