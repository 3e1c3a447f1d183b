package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description: 加油泡
 */

data class BeanBubble(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    var select: Boolean = false,
)
