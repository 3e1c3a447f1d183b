/*
 * Checks how BigDecimalUtils rounds money and sizes: each test pins one rounding mode by a value
 * that sits on its edge.
 */
package com.jallalia.utlis

import org.junit.Assert.assertEquals
import org.junit.Test

/** Money arithmetic used for amounts and progress (SaveMoneyAccount rebate, album upload progress). */
class BigDecimalUtilsTest {

    @Test
    fun roundIsHalfUpOnTheDecimalText() {
        assertEquals(2.68, BigDecimalUtils.round(2.675, 2), 0.0)
    }

    @Test
    fun addAvoidsBinaryError() {
        assertEquals(0.3, BigDecimalUtils.add(0.1, 0.2), 0.0)
    }

    @Test
    fun multiplicationTruncatesToCents() {
        // 1.5 × 0.333 = 0.4995, cut to 0.49 where rounding would give 0.50.
        assertEquals(0.49, BigDecimalUtils.multiplication(1.5, 0.333), 0.0)
    }

    @Test
    fun cutTwoDropsDigitsOfTheDecimalValue() {
        assertEquals(0.29, BigDecimalUtils.cutTwo(0.29), 0.0)
        assertEquals(1.99, BigDecimalUtils.cutTwo(1.999), 0.0)
    }

    @Test
    fun divisionFloorsToCents() {
        assertEquals(3.33, BigDecimalUtils.division(10.0, 3.0), 0.0)
        // -3.333… floors to -3.34, away from zero.
        assertEquals(-3.34, BigDecimalUtils.division(-10.0, 3.0), 0.0)
    }

    @Test
    fun divideRoundsHalfEven() {
        // 0.125 goes to the even digit, 0.12.
        assertEquals(0.12, BigDecimalUtils.divide(0.25, 2.0), 0.0)
    }

    @Test
    fun byteToKSwitchesToMegabytesAboveOneMeg() {
        assertEquals("1024K", BigDecimalUtils.byteToK(1048576L))
        // 1572864 is 1.5 × 1048576, so anything above one meg reads in M.
        assertEquals("1.5M", BigDecimalUtils.byteToK(1572864L))
    }

}
