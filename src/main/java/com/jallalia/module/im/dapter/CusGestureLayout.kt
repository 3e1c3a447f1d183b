/*
 * A ConstraintLayout that, while isTouch is true, feeds every touch event to a GestureDetector
 * instead of normal dispatch, so its children receive no touches. A single tap-up and a long press
 * both call the lambda given to setOnTouchListener. While isTouch is false, events take the usual
 * path and that lambda is never called.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

class CusGestureLayout : ConstraintLayout, GestureDetector.OnGestureListener {
    /**
     * This view is its own detector listener, so the callbacks below handle the detected gestures.
     */
    private val gestureDetecture = GestureDetector(context, this)
    var isTouch = false
        /**
         * Renamed because the property setter and setTouch(Boolean) would otherwise share one JVM
         * signature.
         */
        @JvmName("isTouchValue") set

    fun setTouch(touch: Boolean) {
        isTouch = touch
    }
    private var listener: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        listener?.let { it() }
        return isTouch
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Returning true here makes dispatchTouchEvent report ACTION_DOWN as consumed, so the rest
        // of the gesture keeps arriving.
        return isTouch
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return isTouch
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return isTouch
    }

    override fun onLongPress(e: MotionEvent) {
        listener?.let { it() }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (isTouch && ev != null) {
            gestureDetecture.onTouchEvent(ev)
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Overloads the platform name with a lambda parameter; no View.OnTouchListener is registered.
     */
    fun setOnTouchListener(listener: () -> Unit) {
        this.listener = listener
    }
}
