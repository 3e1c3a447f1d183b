/*
 * Holds one order history record parsed by Gson, with month and day as separate integer fields;
 * isItem is mutable, defaults to true, and Gson binds it by field name.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanHistory(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("price")
    val price: Int = 0,
    @SerializedName("month")
    val month: Int = 0,
    @SerializedName("day")
    val day: Int = 0,
    @SerializedName("order_status")
    val orderStatus: Int = 0,
    @SerializedName("order_time")
    val orderTime: Long = 0,
    @SerializedName("pay_time")
    val payTime: Long = 0,
    var isItem:Boolean =true
)
