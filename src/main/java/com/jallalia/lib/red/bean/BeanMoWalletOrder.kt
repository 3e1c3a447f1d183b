package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an absent order_no leaves orderNo empty.
 */
data class BeanMoWalletOrder(
    @SerializedName("order_no") val orderNo: String = ""
)
