/*
 * Maps a payment reply's order number, integer balance and card list from snake_case JSON keys,
 * each with a default.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanRedPayInfo(
    @SerializedName("order_no")
    var orderNo: String = "",
    @SerializedName("balance")
    var balance: Int = 0,
    @SerializedName("cards")
    var cards: List<BeanBankCard> = arrayListOf()
)
