package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @Description:靓号
 */
data class BeanHorn(
    @SerializedName("create_time")
    val createTime: String = "",
    @SerializedName("lock_time")
    var lockTime: Long = 0,
    @SerializedName("number")
    val number: String = "",
    @SerializedName("number_id")
    val numberId: Int = 0,
    @SerializedName("price")
    val price: Long = 0,
    @SerializedName("shelf")
    val shelf: Int = 0,
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("time_limit")
    val timeLimit: Int = 0,
    @SerializedName("user_id")
    var userId: Long = 0
) :Serializable
