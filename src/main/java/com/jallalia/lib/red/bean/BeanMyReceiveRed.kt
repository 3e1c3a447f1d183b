/*
 * Red packet list with totals; Gson fills recvs from either the "recvs" or the "sends" JSON key.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanMyReceiveRed(
    @SerializedName(value = "recvs", alternate = ["sends"]) val recvs: List<BeanWalletRed>,
    @SerializedName("total_amount") val totalAmount: Int,
    @SerializedName("total_num") val totalNum: Int
)
