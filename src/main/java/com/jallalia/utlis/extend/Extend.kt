package com.jallalia.utlis.extend

import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

fun Int.dpx(): Int {
    return DensityUtil.dp2px(Utils.getContext(), this)
}

/** The same as a property: 57.dpx. */
val Int.dpx: Int get() = dpx()

fun Float.dpx(): Float {
    return DensityUtil.dp2px(Utils.getContext(), this).toFloat()
}

/**
 * dpx(value) is value.dpx(): value dp in pixels.
 */
@JvmName("dpxOf")
fun dpx(value: Int): Int = value.dpx()

@JvmName("dpxOf")
fun dpx(value: Float): Float = value.dpx()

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

/**
 * color(res) is res.color(): the colour value of the color resource res.
 */
@JvmName("colorOf")
fun color(res: Int): Int = res.color()

fun Int.string(): String {
    return Utils.getContext().getString(this)
}

/**
 * string(res) is res.string(): the text of the string resource res.
 */
@JvmName("stringOf")
fun string(res: Int): String = res.string()


/**
 * Flag 0 is FROM_HTML_MODE_LEGACY; this two-argument overload requires API 24.
 */
fun String.fromHtml(): Spanned{
    return Html.fromHtml(this, 0)
}

/**
 * Puts drawable (at its own size) left of the text, or removes it with null; the other compound
 * drawables stay.
 */
fun TextView.setDrawableLeft(drawable: Drawable?) {
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val drawables = compoundDrawables
    setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3])
}

/**
 * Puts drawable (at its own size) at the start of the text, left or right by layout direction, or
 * removes it with null; the other relative compound drawables stay.
 */
fun TextView.setDrawableStart(drawable: Drawable?) {
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelative(drawable, drawables[1], drawables[2], drawables[3])
}
