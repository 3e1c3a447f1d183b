/*
 * Adds a switch to a ViewPager. While the switch is off, every touch is taken and dropped before
 * it reaches the pager or its pages. The intercept step also logs and ignores
 * IllegalArgumentException thrown by the base class.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class PhotoViewPager : ViewPager {
    private var isCanScroll = true

    constructor(context: Context)  : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun isCanScroll(): Boolean {
        return isCanScroll
    }

    fun setCanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "onInterceptTouchEvent() ", e)
            e.printStackTrace()
            // Returning false leaves the event with the child views instead of starting a page
            // drag.
            false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) {
            super.dispatchTouchEvent(ev)
        } else {
            // Reports the event as handled without dispatching it, so pages and their children
            // also get no touches while scrolling is off.
            true
        }
    }

    companion object {
        private const val TAG = "PhotoViewPager"
    }
}
