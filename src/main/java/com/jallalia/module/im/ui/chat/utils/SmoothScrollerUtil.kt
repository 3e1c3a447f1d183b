/*
 * Smoothly scrolls a RecyclerView to a position at a slower pace than LinearSmoothScroller's
 * default. smoothScrollToPosition builds a CusLinearScroller that targets the position and hands
 * it to the LinearLayoutManager, which drives the scroll.
 */
package com.jallalia.module.im.ui.chat.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.utlis.LogUtil

class SmoothScrollerUtil {

    companion object {
        val instance by lazy { SmoothScrollerUtil() }
    }

    /**
     * 自定义平滑滚动器
     */
    inner class CusLinearScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateTimeForScrolling(dx: Int): Int {
            val calculateTimeForScrolling = super.calculateTimeForScrolling(dx)
            LogUtil.e("-----------Scrolling==$calculateTimeForScrolling----dx==$dx----mInterimTargetDy==$mInterimTargetDy")
            // Scroll time is eight times the default, so 40 ms for a distance becomes 320 ms.
            return calculateTimeForScrolling * 8
        }

        override fun calculateTimeForDeceleration(dx: Int): Int {
            val calculateTimeForDeceleration = super.calculateTimeForDeceleration(dx)
            LogUtil.e("-----------Deceleration==$calculateTimeForDeceleration----dx==$dx")
            // 将减速时间拉长
            return calculateTimeForDeceleration * 8
        }
    }

    /**
     * 平滑滚动到指定项
     */
    fun smoothScrollToPosition(recyclerView: RecyclerView, position: Int) {
        // Any other layout manager, or none at all, leaves the list where it is.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        layoutManager?.let { manager ->
            val context = recyclerView.context
            // 创建自定义的平滑滚动器
            val scroller = CusLinearScroller(context)
            scroller.targetPosition = position
            manager.startSmoothScroll(scroller)
        }
    }
}
