/*
 * Lazily created singleton that puts a filter ahead of a field's existing input filters. The
 * filter turns inserted styled text into plain text and, when new lines are not allowed, turns
 * each '\n' into a space.
 */
package com.jallalia.module.im.utils

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

/**
 * 附言输入框：粘贴或输入的内容只保留纯文字（去掉样式），allowNewLine 为 false 时换行变成空格。
 */
class OnlyMsgUtils private constructor() {

    companion object {
        @JvmStatic
        fun getInstance() = instance

        @get:JvmName("instance")
        val instance: OnlyMsgUtils by lazy { OnlyMsgUtils() }
    }

    fun setPasteEditText(editText: EditText, allowNewLine: Boolean) {
        val plain = InputFilter { source, start, end, _: Spanned?, _, _ ->
            val part = source.subSequence(start, end)
            // Composing spans from the keyboard don't count, so ordinary typing passes through
            // unchanged; pasting a bold word returns its plain string instead.
            val hasSpans = part is Spanned && part.getSpans(0, part.length, Any::class.java)
                .any { (part.getSpanFlags(it) and Spanned.SPAN_COMPOSING) == 0 }
            val hasNewLine = !allowNewLine && part.contains('\n')
            if (!hasSpans && !hasNewLine) null
            else {
                val text = part.toString()
                if (allowNewLine) text else text.replace('\n', ' ')
            }
        }
        // Filters already on the field (length limits) keep working after this one.
        editText.filters = arrayOf(plain) + editText.filters
    }
}
