package com.jallalia.lib.red.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 金额输入监听
 *
 * Keeps the field a price: at most two decimals, a leading "." becomes "0.", and a leading zero
 * is not followed by other digits ("05" becomes "5"). Each fix sets the text again and moves the
 * cursor to the end.
 */
class PriceInputTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        var fixed = text
        if (fixed.startsWith(".")) {
            fixed = "0$fixed"
        }
        val dot = fixed.indexOf('.')
        if (dot >= 0 && fixed.length - dot - 1 > 2) {
            fixed = fixed.substring(0, dot + 3)
        }
        if (fixed.length > 1 && fixed.startsWith("0") && fixed[1] != '.') {
            fixed = fixed.trimStart('0').ifEmpty { "0" }
        }
        if (fixed != text) {
            editText.setText(fixed)
            editText.setSelection(fixed.length)
        }
    }
}
