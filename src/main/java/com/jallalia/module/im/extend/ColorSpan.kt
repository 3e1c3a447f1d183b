/*
 * A touchable text span that passes one fixed blue as its first two colours and zero for the rest.
 */
package com.jallalia.module.im.extend

import android.graphics.Color
import android.view.View
import com.qmuiteam.qmui.span.QMUITouchableSpan

class ColorSpan : QMUITouchableSpan(Color.parseColor("#4288Ff"), Color.parseColor("#4288Ff"), 0, 0) {
    override fun onSpanClick(widget: View) {

    }
}
