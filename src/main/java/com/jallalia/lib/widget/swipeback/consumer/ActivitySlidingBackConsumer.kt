package com.jallalia.lib.widget.swipeback.consumer

import android.app.Activity
import com.jallalia.lib.widget.swipeback.SmartSwipeWrapper
import com.jallalia.lib.widget.swipeback.SwipeConsumer

/**
 * Swiping an activity away: its content follows the finger and the window behind shows through.
 */
class ActivitySlidingBackConsumer(private val activity: Activity) : SwipeConsumer() {
    override fun onDisplayProgress(wrapper: SmartSwipeWrapper, direction: Int, progress: Float) {
        super.onDisplayProgress(wrapper, direction, progress)
        wrapper.contentView?.alpha = 1f - progress * 0.3f
    }
}
