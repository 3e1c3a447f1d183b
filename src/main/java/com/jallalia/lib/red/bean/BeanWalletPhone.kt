/*
 * Gson-mapped pair of a phone string and its order_no order number.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanWalletPhone(
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("order_no")
    val orderNo : String = ""
)
