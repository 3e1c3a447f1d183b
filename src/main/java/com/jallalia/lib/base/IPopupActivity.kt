/*
 * Turns an activity window into a sheet anchored to the bottom of the screen, and can restore it
 * to full screen height. In popup mode it also adds the navigation-bar inset to the content view's
 * bottom margin. That inset arrives later through an insets listener installed on the decor view.
 * The platform's navigation_bar_height dimen sets the lowest inset that is accepted.
 */
package com.jallalia.lib.base

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

interface IPopupActivity {

    var isPopStyle: Boolean

    /**
     * 修改activity为弹窗模式
     */
    fun changeToPopupWindow(activity: Activity, height: Int? = null) {
        // 设置窗口大小和位置
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val lp = activity.window.attributes
        val w = Point()
        display.getSize(w)
        lp.width = w.x
        // Without an explicit height the window takes 93% of the screen height. For example, a
        // 2000 px screen gives 1860.
        lp.height = height ?: (DensityUtil.getScreenHeight(activity) * 0.93f).toInt()
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.5f
        activity.window.attributes = lp
        addNavMargin(activity)
    }

    //修改成全屏
    fun restoreFullWindow(activity: Activity) {
        // 设置窗口大小和位置
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val lp = activity.window.attributes
        val w = Point()
        display.getSize(w)
        lp.width = w.x
        lp.height = DensityUtil.getScreenHeight(activity)
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.5f
        activity.window.attributes = lp
    }

    fun addNavMargin(activity: Activity) {
        try {
            // Guards against adding the margin more than once, because the insets listener can
            // fire many times.
            var isAdd = false
            Mloger.d("是否需要加 Margin ${DensityUtil.isNavBarVisible(activity)}}")
            isNavigationBarExist(activity) { isExist, navigationHeight ->
                Mloger.d("--------------------$isExist           $navigationHeight")
                if (!isAdd) {
                    isAdd = true
                    val v = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
                    val lp = v.layoutParams
                    if (lp is ViewGroup.MarginLayoutParams) {
                        // Adds the inset to the existing bottom margin of the first child of
                        // android.R.id.content. Nothing changes if that child's layout params
                        // carry no margins.
                        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + navigationHeight)
                    }
                }
            }
        } catch (e: Exception) {
            Mloger.d("errorOn addNavMargin $e")
        }
    }

    //判断底部导航栏高度
    fun isNavigationBarExist(activity: Activity?, onNavigationStateListener: (Boolean, Int) -> Unit) {
        if (activity == null) {
            return
        }
        val navigationHeight: Int = getNavigationHeight(activity)
        Mloger.d("-----------------$navigationHeight-----getNavBarHeight==>${BarUtils.getNavBarHeight()}")
        // This replaces any insets listener already set on the decor view. The callback runs when
        // insets are next applied, not at once.
        activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            val b = insets.systemWindowInsetBottom
            val isExist = b >= navigationHeight
            Mloger.e("----------b==>$b")
            // Only insets from the resource height up to 149 px are reported. For example, with a
            // height of 126, an inset of 126 passes, but 0 or 200 does not.
            if (b >= navigationHeight && b < 150) {
                onNavigationStateListener(isExist, b)
            }
            insets
        }
    }

    //获取导航栏高度
    fun getNavigationHeight(activity: Context?): Int {
        if (activity == null) {
            return 0
        }
        val resources = activity.resources
        val resourceId = resources.getIdentifier("navigation_bar_height",
            "dimen", "android")
        // A missing resource id gives 0, so callers treat the bar height as 0.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
}
