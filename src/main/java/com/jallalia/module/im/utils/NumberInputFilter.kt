/*
 * Input filter that keeps only the ASCII digits of inserted text, so any other character is
 * removed, non-ASCII digits included.
 */
package com.jallalia.module.im.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 只允许输入数字（验证码等）；粘贴的文字去掉非数字字符。
 */
class NumberInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val part = source.subSequence(start, end)
        if (part.all { it in '0'..'9' }) return null
        return part.filter { it in '0'..'9' }
    }
}
