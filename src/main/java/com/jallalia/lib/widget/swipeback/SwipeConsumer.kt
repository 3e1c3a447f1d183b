/*
 * Recognises a swipe from intercepted events, turns finger travel into a progress from 0 to 1, and
 * on release animates progress to fully open or back to closed. SmartSwipeWrapper must attach it
 * first. The wrapper then calls onInterceptTouchEvent, which picks the direction, and onTouchEvent
 * for the rest of the gesture. All progress changes pass through setProgress, which updates the
 * overridable onDisplayProgress and notifies each listener.
 */
package com.jallalia.lib.widget.swipeback

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.jallalia.lib.widget.swipeback.listener.SimpleSwipeListener
import kotlin.math.abs

/**
 * Turns drags on a SmartSwipeWrapper into moves of its content in the enabled directions
 * (DIRECTION_LEFT 1, RIGHT 2, TOP 4, BOTTOM 8: the edge the drag starts from). Let go past half
 * the way, or flung, the content settles open; otherwise it settles back.
 */
open class SwipeConsumer {
    protected var wrapper: SmartSwipeWrapper? = null
    private var enabledDirections = 0
    private val listeners = mutableListOf<SimpleSwipeListener>()
    /**
     * The direction chosen for the current gesture, 0 while none is chosen; onTouchEvent ignores
     * events while it is 0.
     */
    private var direction = 0
    private var downX = 0f
    private var downY = 0f
    private var progress = 0f
    private var tracker: VelocityTracker? = null

    fun enableDirection(direction: Int): SwipeConsumer {
        enabledDirections = enabledDirections or direction
        return this
    }

    fun addListener(listener: SimpleSwipeListener): SwipeConsumer {
        listeners.add(listener)
        return this
    }

    internal fun attach(wrapper: SmartSwipeWrapper) {
        this.wrapper = wrapper
    }

    internal fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val w = wrapper ?: return false
        val slop = ViewConfiguration.get(w.context).scaledTouchSlop
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                direction = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY
                // A direction is taken only when travel on the dominant axis exceeds the touch
                // slop and that direction is enabled. The name is the edge the drag leaves from,
                // so a downward drag (dy > 0) is DIRECTION_TOP and a leftward one is
                // DIRECTION_RIGHT.
                direction = when {
                    abs(dy) > slop && abs(dy) > abs(dx) && dy > 0 && enabledDirections and DIRECTION_TOP != 0 -> DIRECTION_TOP
                    abs(dy) > slop && abs(dy) > abs(dx) && dy < 0 && enabledDirections and DIRECTION_BOTTOM != 0 -> DIRECTION_BOTTOM
                    abs(dx) > slop && abs(dx) > abs(dy) && dx > 0 && enabledDirections and DIRECTION_LEFT != 0 -> DIRECTION_LEFT
                    abs(dx) > slop && abs(dx) > abs(dy) && dx < 0 && enabledDirections and DIRECTION_RIGHT != 0 -> DIRECTION_RIGHT
                    else -> 0
                }
                if (direction != 0) {
                    // The start point moves to where the slop was crossed, so progress begins at 0
                    // instead of jumping by the slop distance.
                    downX = ev.x
                    downY = ev.y
                    return true
                }
            }
        }
        return false
    }

    internal fun onTouchEvent(ev: MotionEvent): Boolean {
        val w = wrapper ?: return false
        if (direction == 0) return false
        if (tracker == null) tracker = VelocityTracker.obtain()
        tracker?.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val distance = when (direction) {
                    DIRECTION_TOP -> ev.y - downY
                    DIRECTION_BOTTOM -> downY - ev.y
                    DIRECTION_LEFT -> ev.x - downX
                    else -> downX - ev.x
                }
                // Distance is signed so that positive means opening, then divided by the wrapper's
                // size on that axis and clamped. For example, 150 px on a 600 px wide wrapper
                // gives 0.25, and dragging back past the start stays at 0.
                setProgress(w, (distance / range(w)).coerceIn(0f, 1f), false)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker?.computeCurrentVelocity(1000)
                val xv = tracker?.xVelocity ?: 0f
                val yv = tracker?.yVelocity ?: 0f
                tracker?.recycle()
                tracker = null
                listeners.forEach { it.onSwipeRelease(w, this, direction, progress, xv, yv) }
                // computeCurrentVelocity(1000) gives px per second. The sign is flipped for BOTTOM
                // and RIGHT so that positive points toward opening in every direction.
                val velocity = when (direction) {
                    DIRECTION_TOP -> yv
                    DIRECTION_BOTTOM -> -yv
                    DIRECTION_LEFT -> xv
                    else -> -xv
                }
                // The content opens past the halfway point or on a fling faster than 1000 px/s in
                // the opening direction, so progress 0.3 released at 1500 px/s still opens.
                val open = progress > 0.5f || velocity > 1000f
                settle(w, if (open) 1f else 0f)
            }
        }
        return true
    }

    private fun range(w: View): Float {
        val r = if (direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM) w.height else w.width
        // A zero size falls back to 1 so the division in onTouchEvent never divides by zero.
        return if (r > 0) r.toFloat() else 1f
    }

    private fun settle(w: SmartSwipeWrapper, target: Float) {
        val animator = ValueAnimator.ofFloat(progress, target)
        animator.duration = 200
        animator.addUpdateListener {
            setProgress(w, it.animatedValue as Float, true)
            // onSwipeOpened is sent only on the final frame of a settle toward 1; settling back to
            // 0 sends nothing beyond progress updates.
            if (it.animatedFraction >= 1f && target >= 1f) {
                listeners.forEach { l -> l.onSwipeOpened(w, this, direction) }
            }
        }
        animator.start()
    }

    private fun setProgress(w: SmartSwipeWrapper, value: Float, settling: Boolean) {
        progress = value
        onDisplayProgress(w, direction, value)
        listeners.forEach { it.onSwipeProcess(w, this, direction, settling, value) }
    }

    /** Shows the swipe: by default the content moves along with the finger. */
    protected open fun onDisplayProgress(wrapper: SmartSwipeWrapper, direction: Int, progress: Float) {
        val content = wrapper.contentView ?: return
        // Both translations are cleared first so that only the axis of the current direction is
        // offset.
        content.translationX = 0f
        content.translationY = 0f
        when (direction) {
            DIRECTION_TOP -> content.translationY = progress * wrapper.height
            DIRECTION_BOTTOM -> content.translationY = -progress * wrapper.height
            DIRECTION_LEFT -> content.translationX = progress * wrapper.width
            DIRECTION_RIGHT -> content.translationX = -progress * wrapper.width
        }
    }

    companion object {
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
        const val DIRECTION_TOP = 4
        const val DIRECTION_BOTTOM = 8
    }
}
