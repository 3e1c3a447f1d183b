/*
 * Drags a floating view of the given size around the screen and detects taps, reporting both
 * through OnGestureBack. Down records the starting raw position. Each move adds the finger's delta
 * to the view's left/top, clamps the result on screen and calls onMove. Up counts as a click only
 * if the last recorded position equals the down position.
 */
package com.jallalia.module.agora

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.mars.xlog.Mloger

class GestureFloat(val width: Int, val height: Int) : View.OnTouchListener {
    private var lastX = 0
    private var lastY = 0
    private var firstX = 0
    private var firstY = 0
    /**
     * The largest left that keeps the whole view on screen; for example, a 1080-wide screen and
     * width 200 give 880.
     */
    private val maxX = ScreenUtils.getAppScreenWidth() - width
    private val maxY = ScreenUtils.getAppScreenHeight() - height
    private var mBack: OnGestureBack? = null

    fun setOnGestureBack(back: OnGestureBack) {
        mBack = back
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                firstX = lastX
                firstY = lastY
                Mloger.d("------ACTION_DOWN    $lastX       $lastY")
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX.toInt() - lastX
                val dy = event.rawY.toInt() - lastY
                val left = view.left + dx
                val top = view.top + dy
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                if (mBack != null) {
                    val l = if (left > maxX) maxX else if (left < 0) 0 else left
                    val t = if (top > maxY) maxY else if (top < 0) 0 else top
                    mBack!!.onMove(l, t)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (firstX == lastX && firstY == lastY) {
                    mBack?.onClick()
                }
                Mloger.d("------ACTION_UP   $lastX ===$firstX      $lastY ===$firstY   ")
            }
        }
        // Returns true so the event is consumed and the view keeps receiving the rest of the
        // gesture.
        return true
    }

    interface OnGestureBack {
        fun onMove(left: Int, top: Int)
        fun onClick()
    }

}
