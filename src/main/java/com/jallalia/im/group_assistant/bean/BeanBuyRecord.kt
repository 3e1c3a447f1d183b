/*
 * Gson model of one purchase record; isItem has no SerializedName, is mutable and starts true.
 */
package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName

data class BeanBuyRecord(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("pay_time")
    val payTime: Long = 0,
    @SerializedName("price")
    val price: Int = 0,
    @SerializedName("time")
    val time: Int = 0,
    var isItem: Boolean = true
)
