/*
 * Gson model pairing decrease and increase totals, each an amount with a count, all defaulting to
 * zero.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanSXStatistics constructor(
    @SerializedName("decrease") var decrease: Increase = Increase(),
    @SerializedName("increase") var increase: Increase = Increase()
) {
    data class Increase constructor(
        @SerializedName("amount") val amount: Int = 0,
        @SerializedName("number") val number: Long = 0
    )
}
