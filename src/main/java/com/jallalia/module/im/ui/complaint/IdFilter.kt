/*
 * Input filter that keeps only ASCII letters, digits and @ . _ - + from inserted text and drops
 * every other character.
 */
package com.jallalia.module.im.ui.complaint

import android.text.InputFilter
import android.text.Spanned

/**
 * 账号 / 联系方式输入：只保留字母、数字和 @ . _ - +，去掉空白和其他字符。
 */
class IdFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val part = source.subSequence(start, end)
        // Returning null accepts the inserted text unchanged, spans included.
        if (part.all { isAllowed(it) }) return null
        return part.filter { isAllowed(it) }
    }

    private fun isAllowed(c: Char): Boolean =
        (c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c == '@' || c == '.' || c == '_' || c == '-' || c == '+'
}
