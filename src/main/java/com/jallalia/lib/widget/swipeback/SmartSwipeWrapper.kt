/*
 * Routes the touch stream of the wrapped content to its SwipeConsumers. Consumers are asked in the
 * order they were added, and the first to intercept becomes the active one and receives the rest
 * of the gesture. With no active consumer, the FrameLayout handles touches itself.
 */
package com.jallalia.lib.widget.swipeback

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Holds a view (an activity's content) and hands the touches on it to its SwipeConsumers.
 */
class SmartSwipeWrapper(context: Context) : FrameLayout(context) {
    private val consumers = mutableListOf<SwipeConsumer>()
    private var active: SwipeConsumer? = null

    /** The wrapped view. */
    var contentView: View? = null
        internal set

    fun <T : SwipeConsumer> addConsumer(consumer: T): T {
        consumer.attach(this)
        consumers.add(consumer)
        return consumer
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Each new gesture starts with no owner, so a consumer that claimed the previous gesture
        // gets nothing until it intercepts again.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) active = null
        for (consumer in consumers) {
            if (consumer.onInterceptTouchEvent(ev)) {
                active = consumer
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val consumer = active ?: return super.onTouchEvent(event)
        return consumer.onTouchEvent(event)
    }
}
