/*
 * Each test maps a list of inputs through one ValidateUtils check and compares the whole list of
 * answers, so a failure shows every case at once.
 */
package com.jallalia.lib.utlis

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Input checks of sign-in and wallet forms: phone number, real name, bank card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidateUtilsTest {

    @Test
    fun mobileIsOneAndTenDigits() {
        // Eleven digits starting with 1 pass. Ten digits, a leading 2 and null are all refused,
        // and null does not throw.
        assertEquals(listOf(true, false, false, false),
            listOf("13800000000", "1380000000", "23800000000", null).map { ValidateUtils.isMobileNum(it) })
    }

    @Test
    fun mobileWithLimitTakesExactlyThatManyDigits() {
        // With a limit of 8, seven digits are refused.
        assertEquals(listOf(true, false), listOf("12345678", "1234567").map { ValidateUtils.isMobileNum(it, 8) })
    }

    @Test
    fun chineseNameMayHaveMiddleDot() {
        // A middle dot is allowed between two parts but not at the end, and Latin letters are
        // refused.
        assertEquals(listOf(true, true, false, false),
            listOf("张三", "阿依·买买提", "张三·", "Zhang").map { ValidateUtils.isChinese(it) })
    }

    @Test
    fun bankCardIsFifteenToTwentyLong() {
        // Both ends, 15 and 20, are inclusive.
        assertEquals(listOf(false, true, true, false),
            listOf(14, 15, 20, 21).map { ValidateUtils.isBankCardLength("6".repeat(it)) })
    }
}
