/*
 * Each test types into an EditText one key at a time, with a PreciseAmountInputFilter of seven
 * integer and two decimal digits, and compares the text that is left. Every key passes through the
 * filter just as a user's keystroke would.
 */
package com.jallalia.lib.red.widget

import android.app.Application
import android.text.InputFilter
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The amount field of the red-packet screens (BaseGroupRedFragment, CreateSingleCoinsRedActivity), typed into key by key. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmountInputFiltersTest {

    /**
     * Each key is inserted at the cursor by its own call, so the filters judge every key against
     * the text already kept, not the whole string at once.
     */
    private fun typeInto(vararg filters: InputFilter, keys: String): String {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.filters = arrayOf(*filters)
        for (key in keys) field.text.insert(field.selectionEnd, key.toString())
        return field.text.toString()
    }

    @Test
    fun redPacketAmountTakesSevenDigitsAndTwoDecimals() {
        // The eighth integer digit and the third decimal digit are both refused.
        assertEquals("1234567.89", typeInto(PreciseAmountInputFilter(7, 2), keys = "12345678.891"))
    }

    @Test
    fun leadingZeroAndSecondPointAreRefused() {
        // After a lone zero, both the second zero and the 7 are refused, and the point is kept.
        assertEquals("0.5", typeInto(PreciseAmountInputFilter(7, 2), keys = "007.5"))
        assertEquals("1.23", typeInto(PreciseAmountInputFilter(7, 2), keys = "1.2.3"))
    }

    @Test
    fun pointOnEmptyFieldBecomesZeroPoint() {
        assertEquals("0.", typeInto(PreciseAmountInputFilter(7, 2), keys = "."))
    }
}
