/*
 * Gson model of one purchasable card, with each server key named by SerializedName.
 */
package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName

data class BeanBuyCard(
    var check: Boolean = false,
    @SerializedName("create_time")
    val createTime: String = "0001-01-01T00:00:00Z", // 0001-01-01T00:00:00Z
    @SerializedName("id")
    val id: Int = 0, // 0
    @SerializedName("name")
    val name: String = "",
    @SerializedName("os")
    val os: String = "",
    @SerializedName("price")
    val price: Int = 0,
    @SerializedName("rank")
    val rank: Int = 0, // 0
    @SerializedName("status")
    val status: Int = 0, // 0
    @SerializedName("time")
    val time: Int = 0
)
