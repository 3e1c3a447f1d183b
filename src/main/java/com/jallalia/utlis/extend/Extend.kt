package com.jallalia.utlis.extend

import android.text.Html
import android.text.Spanned

import androidx.core.content.ContextCompat

import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

fun Int.dpx(): Int {
    return DensityUtil.dp2px(Utils.getContext(), this)
}

fun Float.dpx(): Float {
    return DensityUtil.dp2px(Utils.getContext(), this).toFloat()
}

fun Int.spx(): Int {
    return this.toFloat().spx()
}

fun Float.spx(): Int {
    return DensityUtil.sp2px(Utils.getContext(), this)
}

/**
 * The receiver must be a color resource id, not a color value.
 */
fun Int.color(): Int {
    return ContextCompat.getColor(Utils.getContext(), this)
}

fun Int.string(): String {
    return Utils.getContext().getString(this)
}


/**
 * Flag 0 is FROM_HTML_MODE_LEGACY; this two-argument overload requires API 24.
 */
fun String.fromHtml(): Spanned{
    return Html.fromHtml(this, 0)
}
