/*
 * Removes every space and newline from text entering an EditText, whether typed or pasted.
 */
package com.jallalia.lib.widget.input_filter

import android.text.InputFilter
import android.text.Spanned

class NoSpaceInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Clean input is returned as it is and keeps its spans. Only input with a space or newline
        // is rebuilt as a plain string.
        if (source.contains(" ") || source.contains("\n")) {
            return source.toString().replace(" ", "").replace("\n", "")
        }
        return source
    }
}
