package com.jallalia.module.wallet.pay.ui.withdraw

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only the digits 0-9 through, so the field holds an unsigned integer: signs, dots and any
 * other character are dropped from what is typed or pasted.
 */
class UnsignedIntInputFilter : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val input = source?.subSequence(start, end) ?: return null
        val digits = input.filter { it in '0'..'9' }
        // null keeps the input as typed; only an input with other characters is replaced.
        return if (digits.length == input.length) null else digits
    }
}
