package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * 钱包信息
 */
data class BeanWalletInfo(
    @SerializedName("has_set_pay_password")
    var hasSetPayPassword: Boolean = false,
    @SerializedName("has_set_login_password")
    var hasSetLoginPassword: Boolean = false,
    @SerializedName("total_money")
    val totalMoney: Long = 0,
    @SerializedName("user_id")
    val userId: Long = 0,
    @SerializedName("wallet_id")
    val walletId: Long = 0,
    @SerializedName("recharge_tip")
    val rechargeTip: String = "",
    @SerializedName("withdraw_tip")
    val withdrawTip: String = ""
)
