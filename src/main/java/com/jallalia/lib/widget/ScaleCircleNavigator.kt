/*
 * onPageScrolled and onPageSelected store the page and scroll offset, and onDraw turns them into
 * each dot's radius and colour, so only the current dot and the next one change during a scroll.
 * onMeasure and centerX share one layout: dots sized for maxRadius, spacing apart, centred in the
 * width; onTouchEvent maps a tap to a dot through centerX.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.jallalia.lib.framework.widget.magicIndicator.abs.IPagerNavigator
import kotlin.math.abs

/**
 * A MagicIndicator navigator of one dot per page: the current page's dot is larger and in the
 * selected colour, and the dots grow and shrink as the pager scrolls. Tapping a dot reports its
 * index to the circle click listener.
 */
class ScaleCircleNavigator(context: Context) : View(context), IPagerNavigator {
    private var circleCount = 0
    /**
     * 3 dp in pixels, truncated to whole pixels.
     */
    private var radius = (3 * context.resources.displayMetrics.density).toInt()
    private var normalCircleColor = Color.LTGRAY
    private var selectedCircleColor = Color.GRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var position = 0
    private var offset = 0f
    private var circleClickListener: ((Int) -> Unit)? = null

    fun setCircleCount(count: Int) {
        circleCount = count
        requestLayout()
        invalidate()
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        requestLayout()
        invalidate()
    }

    fun setNormalCircleColor(color: Int) {
        normalCircleColor = color
        invalidate()
    }

    fun setSelectedCircleColor(color: Int) {
        selectedCircleColor = color
        invalidate()
    }

    fun setCircleClickListener(listener: (Int) -> Unit) {
        circleClickListener = listener
    }

    /**
     * Integer maths: radius 9 gives maxRadius 12 and spacing 27, the gap between the edges of two
     * full-size dots.
     */
    private val maxRadius get() = radius * 4 / 3
    private val spacing get() = radius * 3

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Five dots of radius 9: 5 × 24 + 4 × 27 = 228 px wide, 24 high, plus padding.
        val w = if (circleCount > 0) circleCount * maxRadius * 2 + (circleCount - 1) * spacing else 0
        val h = maxRadius * 2
        setMeasuredDimension(
            resolveSize(w + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(h + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    private fun centerX(i: Int): Float {
        val total = if (circleCount > 0) circleCount * maxRadius * 2 + (circleCount - 1) * spacing else 0
        // Row centred in the width; with radius 9, centres are 51 px apart.
        val start = (width - total) / 2f
        return start + maxRadius + i * (maxRadius * 2 + spacing)
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        for (i in 0 until circleCount) {
            // How selected dot i is, from 0 to 1, following the scroll.
            val fraction = when (i) {
                position -> 1 - offset
                position + 1 -> offset
                else -> 0f
            }
            // During a scroll from page 2 with offset 0.3, dot 2 has fraction 0.7 and dot 3 has
            // 0.3: dot 2 is drawn with radius 9 + 3 × 0.7 = 11.1 in the selected colour, dot 3
            // smaller in the normal colour.
            paint.color = if (fraction > 0.5f) selectedCircleColor else normalCircleColor
            canvas.drawCircle(centerX(i), cy, radius + (maxRadius - radius) * fraction, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (circleClickListener == null) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            for (i in 0 until circleCount) {
                // Each dot's zone reaches maxRadius + spacing / 2 from its centre, 25 px for
                // radius 9; the first dot whose zone holds the tap wins.
                if (abs(event.x - centerX(i)) <= maxRadius + spacing / 2) {
                    circleClickListener?.invoke(i)
                    break
                }
            }
        }
        // With a listener set every event is consumed, so the up event arrives here.
        return true
    }

    override fun onAttachToMagicIndicator() {}

    override fun onDetachFromMagicIndicator() {}

    override fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        this.position = position
        offset = 0f
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
