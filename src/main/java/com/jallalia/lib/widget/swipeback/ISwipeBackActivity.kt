/*
 * Gives activities a default swipe-back setup: initSwipeBack wraps the activity with SmartSwipe,
 * adds an ActivitySlidingBackConsumer and attaches a listener that finishes the activity when the
 * swipe completes. While the swipe moves, the listener lightens the window dim and calls the
 * implementer's onSwipeProcess hook. Implementers can override isSupportSwipeBack to skip the
 * whole setup.
 */
package com.jallalia.lib.widget.swipeback

import android.app.Activity

import com.jallalia.lib.widget.swipeback.consumer.ActivitySlidingBackConsumer
import com.jallalia.lib.widget.swipeback.listener.SimpleSwipeListener

/**
 * @description: activity滑动返回接口
 */
interface ISwipeBackActivity {
    fun isSupportSwipeBack(): Boolean = true

    fun onSwipeProcess() {}

    fun initSwipeBack(activity: Activity) {
        if (isSupportSwipeBack()) {

            SmartSwipe.wrap(activity).addConsumer(ActivitySlidingBackConsumer(activity))
                .enableDirection(4)
                .addListener(object : SimpleSwipeListener() {
                    override fun onSwipeRelease(
                        wrapper: SmartSwipeWrapper,
                        consumer: SwipeConsumer,
                        direction: Int,
                        progress: Float,
                        xVelocity: Float,
                        yVelocity: Float
                    ) {
                        // Only a release at full progress finishes the activity; any smaller
                        // progress leaves it open.
                        if (progress >= 1) {
                            activity.finish()
                        }
                    }

                    override fun onSwipeOpened(
                        wrapper: SmartSwipeWrapper,
                        consumer: SwipeConsumer,
                        direction: Int
                    ) {
                        activity.finish()
                    }

                    override fun onSwipeProcess(
                        wrapper: SmartSwipeWrapper,
                        consumer: SwipeConsumer,
                        direction: Int,
                        settling: Boolean,
                        progress: Float
                    ) {
                        // Window dim falls linearly with progress: 0 gives 0.5, 0.5 gives 0.25,
                        // and 1 gives 0.
                        activity.window.setDimAmount(0.5f - 0.5f * progress)
                        // The qualified this calls the implementer's no-argument hook rather than
                        // this listener's own onSwipeProcess override.
                        this@ISwipeBackActivity.onSwipeProcess() // 自定义滑动动画
                    }
                })
        }
    }
}
