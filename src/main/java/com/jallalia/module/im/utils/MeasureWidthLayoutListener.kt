/*
 * Decides once, after layout, whether the preview text needs the expand arrow.
 */
package com.jallalia.module.im.utils

import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.tencent.mars.xlog.Mloger

class MeasureWidthLayoutListener(private val tvContent: TextView, private val ivNext: ImageView) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removes itself first so the check runs only once.
        tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val lineCount = tvContent.layout.lineCount
        Mloger.e("-----------lineCount==$lineCount")
        // One line leaves the arrow as it is; with two lines it shows only if the second line is
        // ellipsized.
        if (lineCount > 1) {
            if (tvContent.layout.getEllipsisCount(1) > 0 || lineCount > 2) {
                ivNext.visible()
            } else {
                ivNext.gone()
            }
        }
    }

}
