package com.fenretix.sdk.wepay.domain.extentions

import org.junit.Assert.assertEquals
import org.junit.Test

/** The wallet balance text turned into the amount the WePay checkout shows (balanceValue). */
class AmountXTest {

    @Test
    fun roundsHalfUpToTwoDecimals() {
        assertEquals("12.35", AmountX.toAmount(" 12.345 ").toPlainString())
        assertEquals("-0.01", AmountX.toAmount("-0.005").toPlainString())
    }

    @Test
    fun wholeNumberGetsTwoDecimals() {
        assertEquals("100.00", AmountX.toAmount("100").toPlainString())
    }

    @Test
    fun notANumberIsZero() {
        assertEquals("0.00", AmountX.toAmount("1,000").toPlainString())
    }
}
