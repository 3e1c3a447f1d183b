/*
 * Adds an EditText extension that registers a single TextWatcher and forwards each text-change
 * event to the matching optional lambda. An event whose lambda was left null does nothing.
 */
package com.jallalia.encryptalbum.extra

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.watch(
    afterCallback: ((s: Editable) -> Unit)? = null,
    beforeCallback: ((s: CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null,
    changeCallback: ((s: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null
) {
    // Each call adds another listener, so calling watch twice on one field fires both sets of
    // callbacks.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            afterCallback?.invoke(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeCallback?.invoke(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            changeCallback?.invoke(s, start, before, count)
        }

    })
}
