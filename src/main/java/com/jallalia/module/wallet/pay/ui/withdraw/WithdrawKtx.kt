/*
 * Turns a fraction into a percent label and drops the decimals when the result is whole: 0.05f
 * gives "5%" and 0.125f gives "12.5%".
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import java.math.BigDecimal

fun Float.formatProportion(): String {
    val percentStr = BigDecimal(this.toString()).multiply(BigDecimal("100"))
    val value = percentStr.toFloat()
    val intPercent = value.toInt()
    return if (value - intPercent == 0.0f) {
        "$intPercent%"
    } else {
        "$value%"
    }
}
