/*
 * Carries a payment URL and prepay id, read by Gson from snake_case JSON keys.
 */
package com.jallalia.module.open.bean

import com.google.gson.annotations.SerializedName

data class BeanUnion(

    @SerializedName("pay_url")
    var payUrl: String = "",

    @SerializedName("prepay_id")
    var prepayId: String = ""

)
