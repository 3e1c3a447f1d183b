package com.jallalia.lib.file.extra

import android.text.TextUtils
import android.widget.TextView

/** Whether the path is a web url. */
fun isNet(path: String?): Boolean {
    if (path.isNullOrEmpty()) return false
    val lower = path.lowercase()
    return lower.startsWith("http://") || lower.startsWith("https://")
}

/**
 * Shows text in the view on one line, cut in the middle ("long_na…me.pdf") when it is wider than
 * width px, so that the end (the extension) stays visible.
 */
@JvmName("ellipsizeMiddleStringOf")
fun ellipsizeMiddleString(textView: TextView, text: String?, width: Float) {
    val value = text ?: ""
    val available = width - textView.paddingLeft - textView.paddingRight
    textView.text = if (available > 0) {
        TextUtils.ellipsize(value, textView.paint, available, TextUtils.TruncateAt.MIDDLE)
    } else {
        value
    }
}

fun TextView.ellipsizeMiddleString(text: String?, width: Float) {
    ellipsizeMiddleString(this, text, width)
}
