package com.jallalia.lib.widget.swipeback.listener

import com.jallalia.lib.widget.swipeback.SmartSwipeWrapper
import com.jallalia.lib.widget.swipeback.SwipeConsumer

/**
 * Told of the swipes of a SwipeConsumer; override only the moments of interest.
 */
open class SimpleSwipeListener {
    /** The content moved: progress 0 (closed) to 1 (fully swiped open); settling after release. */
    open fun onSwipeProcess(wrapper: SmartSwipeWrapper, consumer: SwipeConsumer, direction: Int, settling: Boolean, progress: Float) {}

    /** The finger let go at progress, with the given velocities (px/s). */
    open fun onSwipeRelease(wrapper: SmartSwipeWrapper, consumer: SwipeConsumer, direction: Int, progress: Float, xVelocity: Float, yVelocity: Float) {}

    /** The content settled fully swiped open. */
    open fun onSwipeOpened(wrapper: SmartSwipeWrapper, consumer: SwipeConsumer, direction: Int) {}
}
