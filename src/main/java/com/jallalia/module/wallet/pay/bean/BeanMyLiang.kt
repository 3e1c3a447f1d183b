package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * 已抢到的靓号
 */
data class BeanMyLiang(
    @SerializedName("expire_time") val expireTime: String,
    @SerializedName("number") val number: String,
    @SerializedName("status") val status: Int
)
