package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * 提现记录
 */
data class WithdrawRecord(
    @SerializedName("amount")
    val amount: String = "",
    @SerializedName("title")
    val title: String = "",
    /**
     * 创建时间戳
     */
    @SerializedName("create_time")
    val createTime: Long = 0,
    @SerializedName("error_code")
    val errorCode: String = "",
    /**
     * 失败原因
     */
    @SerializedName("fail_msg")
    val failMsg: String = "",
    @SerializedName("status")
    val status: Int = 0
)
