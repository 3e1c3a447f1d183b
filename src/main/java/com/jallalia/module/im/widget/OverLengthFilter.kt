/*
 * Input filter that caps the text at max characters. It trims inserted text to the room left and
 * calls the optional callback whenever anything is cut.
 */
package com.jallalia.module.im.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * 限制输入长度为 max 个字符；超出部分被截掉，并回调 callback（提示用户）。
 */
class OverLengthFilter(private val max: Int) : InputFilter {

    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Room left is max minus what stays outside the replaced range. For example, with max 10,
        // dest 8 chars and 2 of them replaced, keep is 10 - 6 = 4.
        val keep = max - (dest.length - (dend - dstart))
        if (keep >= end - start) return null
        callback?.invoke()
        if (keep <= 0) return ""
        var cut = start + keep
        // Do not split a surrogate pair.
        if (Character.isHighSurrogate(source[cut - 1])) {
            cut--
            if (cut == start) return ""
        }
        return source.subSequence(start, cut)
    }
}
