/*
 * A touchable text span that uses the theme button colour for both normal and pressed text and
 * passes its click on to the parent of the text widget.
 */
package com.jallalia.lib.extend

import android.view.View
import androidx.core.content.ContextCompat
import com.jallalia.lib.R
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.span.QMUITouchableSpan

 class ColorSpan : QMUITouchableSpan(ContextCompat.getColor(Utils.getContext(),R.color.theme_btn_color),ContextCompat.getColor(Utils.getContext(),R.color.theme_btn_color),0,0) {
    override fun onSpanClick(widget: View?) { (widget?.parent as? View)?.performClick() } // 处理其点击事件
}
