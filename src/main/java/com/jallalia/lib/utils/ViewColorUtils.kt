/*
 * View extensions that set a background colour from a resource and change the stroke of rounded
 * layouts with a round button drawable background.
 */
package com.jallalia.lib.utils

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import org.jetbrains.anko.backgroundColor

/**
 * color is a resource ID, resolved through the view's context before use.
 */
fun View.changeBg(color: Int) {
    backgroundColor = ContextCompat.getColor(context, color)
}

/**
 * 修改描边宽度和颜色(背景必须为QMUIRoundButtonDrawable)
 */
fun QMUIRoundLinearLayout.setStrokeData(width: Int, color: Int) {
    (background as? QMUIRoundButtonDrawable)?.setStrokeData(width, ColorStateList.valueOf(color))
}

/**
 * Any other background type makes this a no-op, and color is a colour value, not a resource ID.
 */
fun QMUIRoundFrameLayout.setStrokeData(width: Int, color: Int) {
    (background as? QMUIRoundButtonDrawable)?.setStrokeData(width, ColorStateList.valueOf(color))
}
