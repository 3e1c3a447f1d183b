/*
 * Holds one purchasable package as parsed from JSON by Gson, with each property bound to its
 * snake_case key through @SerializedName and carrying price, original price, duration in months
 * and days, target system, rank and display text.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson can build
 * the object through it, and any key missing from the JSON then keeps the default listed here.
 * select is the only var, so it can be changed after parsing while every other field stays fixed.
 */
data class BeanSGMeal(
    /**创建时间*/
    @SerializedName("create_time")
    val createTime: String = "2021-01-05T16:29:53+08:00",
    /**苹果支付id*/
    @SerializedName("iap_id")
    val iapId: String = "",
    /**id*/
    @SerializedName("id")
    val id: Long = 2L,
    /**月数*/
    @SerializedName("month")
    val month: Int = 2,
    /**天数*/
    @SerializedName("day")
    val day: Int = 0,
    /**支持哪个系统*/
    @SerializedName("os")
    val os: String = "android",
    /**价格*/
    @SerializedName("price")
    val price: Long = 1,
    /**原价*/
    @SerializedName("original_price")
    val originalPrice: Long = 1,
    /**排序*/
    @SerializedName("rank")
    val rank: Int = 2,
    /**选中*/
    @SerializedName("select")
    var select: Int = 0,
    /**状态*/
    @SerializedName("status")
    val status: Int = 1,
    @SerializedName("sell_type")
    val sellType: Int = 0,
    @SerializedName("sell_content")
    val sellContent: String = "",
    /**标题*/
    @SerializedName("title")
    val title: String = "套餐2",
    /**名称*/
    @SerializedName("name")
    val name: String = "",
)
