/*
 * Draws a horizontal track with four tick points and a filled thumb at the selected point, and
 * lets a touch drag the thumb between points. setCurrentProgress clamps and redraws without
 * notifying anyone. The touch handler snaps to the nearest point on every event but reports to the
 * listener only when the finger lifts.
 */
package com.jallalia.module.setting.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 字体大小选择: a line with four points (levels 0 to 3) and a thumb; a touch moves the thumb to the
 * nearest point and reports it.
 */
class SetTextSizeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val pointCount = 4
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        strokeWidth = density
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#00D394") }
    /**
     * Starts at point 1 until setCurrentProgress or a touch changes it.
     */
    private var currentProgress = 1
    private var listener: ((Int) -> Unit)? = null

    fun setCurrentProgress(progress: Int) {
        currentProgress = progress.coerceIn(0, pointCount - 1)
        invalidate()
    }

    fun getCurrentProgress(): Int = currentProgress

    fun setOnPointResultListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    private val thumbRadius get() = 10 * density
    /**
     * Points are spaced evenly between one thumb radius in from each edge, so the thumb never
     * clips; e.g. width 330 at density 1: radius 10, span 310, point 2 at 10 + 620 / 3, about
     * 216.7.
     */
    private fun pointX(index: Int): Float =
        thumbRadius + (width - 2 * thumbRadius) * index / (pointCount - 1)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        canvas.drawLine(pointX(0), cy, pointX(pointCount - 1), cy, linePaint)
        for (i in 0 until pointCount) {
            canvas.drawLine(pointX(i), cy - 4 * density, pointX(i), cy + 4 * density, linePaint)
        }
        canvas.drawCircle(pointX(currentProgress), cy, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val step = (width - 2 * thumbRadius) / (pointCount - 1)
        // Rounding picks the nearest point, and the clamp keeps drags past either end on the first
        // or last point.
        val index = Math.round((event.x - thumbRadius) / step).coerceIn(0, pointCount - 1)
        if (index != currentProgress) {
            currentProgress = index
            invalidate()
        }
        // Moves only redraw; the listener hears the final point once, when the finger is lifted.
        if (event.action == MotionEvent.ACTION_UP) {
            listener?.invoke(currentProgress)
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true
    }
}
