package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description:银行开户行
 */
data class BankInfo(
    @SerializedName("bank_name")
    val bankName: String = "",
    @SerializedName("id")
    val id: Int = 0

)
