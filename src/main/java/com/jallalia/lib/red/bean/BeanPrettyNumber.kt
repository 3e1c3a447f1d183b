/*
 * Read by Gson; coupon has no SerializedName, so its JSON key is its own name.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanPrettyNumber(
    @SerializedName("request_id")
    val requestId: String="",
    @SerializedName("token")
    val token: String="",
    val coupon: Int=0,
)
