/*
 * A QMUIPopup variant with a fixed width spec of dpx(60). After the parent positions the popup, it
 * always hides the up arrow and shows the down arrow. The down arrow's left margin is then set so
 * its middle lines up with mArrowCenter.
 */
package com.jallalia.module.im.widget.chat

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup

import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.widget.popup.QMUIPopup

class QMUINewestImagePopup(context: Context, preferredDirection: Int) : QMUIPopup(context, preferredDirection) {
    override fun makeWidthMeasureSpec(view: View?): Int {
        // The dpx(60) value is returned itself as the width measure spec.
        return dpx(60)
    }

    override fun makeHeightMeasureSpec(view: View?): Int {
        // Delegates unchanged to the parent.
        return super.makeHeightMeasureSpec(view)
    }

    /**
     * The arrow is laid out after the parent class computes the popup position.
     */
    override fun onShowBegin(parent: View, attachedView: View): Point {
        val point = super.onShowBegin(parent, attachedView)
        showArrow()
        return point
    }

    private fun showArrow() {
        gone(mArrowUp)
        visible(mArrowDown)
        val measuredWidth = mArrowDown.measuredWidth
        val toIntExact = mX
        val layoutParams = mArrowDown.layoutParams
        // This cast throws ClassCastException if the arrow's layout params are not
        // MarginLayoutParams.
        layoutParams as ViewGroup.MarginLayoutParams
        // mArrowCenter minus the popup's left mX minus half the arrow width. For example, 300 -
        // 200 - 40/2 = 80, which puts the arrow's middle 100 px from the popup's left edge.
        layoutParams.leftMargin = mArrowCenter - toIntExact - measuredWidth / 2
    }
}
