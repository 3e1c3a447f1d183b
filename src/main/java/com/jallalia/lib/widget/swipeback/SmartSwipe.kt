package com.jallalia.lib.widget.swipeback

import android.app.Activity
import android.view.ViewGroup

/**
 * Makes views swipeable by wrapping them in a SmartSwipeWrapper.
 */
object SmartSwipe {
    /**
     * Wraps the activity's content (the decor view's child) once; later calls give the same
     * wrapper.
     */
    @JvmStatic
    fun wrap(activity: Activity): SmartSwipeWrapper {
        val decor = activity.window.decorView as ViewGroup
        val child = decor.getChildAt(0)
        if (child is SmartSwipeWrapper) return child
        val wrapper = SmartSwipeWrapper(activity)
        if (child != null) {
            val lp = child.layoutParams
            decor.removeView(child)
            wrapper.addView(child, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            wrapper.contentView = child
            decor.addView(wrapper, 0, lp)
        } else {
            decor.addView(wrapper, 0)
        }
        return wrapper
    }
}
