/*
 * Draws one dot of the gesture grid as circles centered in the view, with color and radius picked
 * by its State. The owner changes state through either setCurrentState overload, which stores the
 * state and calls invalidate; onDraw then repaints from that state. One Paint is shared by every
 * circle, so each branch sets color and alpha before it draws. When measured with AT_MOST, the
 * view sizes itself to the big circle's diameter.
 */
package com.jallalia.module.setting.widget.screenpwd

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import com.jallalia.module.setting.R
import com.jallalia.utlis.DensityUtil

/**
 * 手势密码View
 */
class LockScreenView(
    context: Context,
    private val  normalColor : Int,
    private val  smallRadius : Int,
    private val  bigRadius : Int,
    private val  rightColor : Int,
    private val  wrongColor : Int,
    private val  selectedColor : Int,
) : View(context) {


    enum class State {
        /**
         * 默认状态
         */
        STATE_NORMAL,

        /**
         * 被选中
         */
        STATE_SELECTED,

        /**
         * 输入正确
         */
        STATE_RESULT_RIGHT,

        /**
         * 输入错误
         */
        STATE_RESULT_WRONG
    }


    private var mCurrentState: State = State.STATE_NORMAL
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Set by zoomOut after it scales the view up; onDraw checks it in the normal and wrong states
     * and calls zoomIn to put the scale back.
     */
    private var needZoomIn = false
    /**
     * Kept across calls: the one-argument setCurrentState leaves it as it is, so after the
     * two-argument overload passes false, later selections also skip the white background and ring
     * until it is set again.
     */
    private var needSelectedBg = true

    private var  mHeight = 0
    private var  mWidth = 0

    init {
        // The selected branch ends by restoring FILL, so the normal and right branches, which
        // never set a style, still draw filled circles.
        mPaint.style = Paint.Style.FILL
    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)


        // Under AT_MOST, as with wrap_content, each side becomes the big circle's diameter, e.g.
        // bigRadius 40 gives 80 by 80; otherwise the size in the spec is used as is.
        setMeasuredDimension(
            if (widthSpecMode == MeasureSpec.AT_MOST) Math.round(bigRadius * 2f) else widthSize,
            if (heightSpecMode == MeasureSpec.AT_MOST) Math.round(bigRadius * 2f) else heightSize
        )


    }


    override fun onDraw(canvas: Canvas) {
        when (mCurrentState) {
            // A wrong result is drawn the same as the normal state: only the small circle in
            // normalColor.
            State.STATE_NORMAL, State.STATE_RESULT_WRONG ->
            {
                mPaint.color = normalColor
                // Setting color also replaces alpha with the color's own, so alpha is forced back
                // to opaque after it.
                mPaint.alpha = 255
                canvas.drawCircle(
                    mWidth / 2f,
                    mHeight / 2f,
                    smallRadius.toFloat(),
                    mPaint
                )
                if (needZoomIn) {
                    zoomIn()
                }
            }
            State.STATE_SELECTED -> {
                mPaint.alpha = 255
                if (needSelectedBg) {
                    mPaint.color = ContextCompat.getColor(context,R.color.white)
                    mPaint.style = Paint.Style.FILL
                    canvas.drawCircle(
                        mWidth / 2f,
                        mHeight / 2f,
                        bigRadius.toFloat(),
                        mPaint
                    )
                    mPaint.color =selectedColor
                    mPaint.style = Paint.Style.STROKE

                    mPaint.strokeWidth = DensityUtil.dp2px(context,2f)
                    // The ring radius is pulled in by half the stroke width so the stroke's outer
                    // edge lands at bigRadius: with bigRadius 40 and a stroke width of 6, the
                    // radius is 37 and the stroke covers 34 to 40.
                    canvas.drawCircle(
                        mWidth / 2f,
                        mHeight / 2f,
                        bigRadius - mPaint.strokeWidth / 2,
                        mPaint
                    )

                }
                mPaint.color = selectedColor
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    mWidth / 2f,
                    mHeight / 2f,
                    smallRadius.toFloat(),
                    mPaint
                )
            }
            State.STATE_RESULT_RIGHT -> {
                // 通过：大圆 半透明 + 小园 实心
                mPaint.color = rightColor
                // The big circle is drawn at alpha 50 of 255 as a faint halo; alpha then returns
                // to 255 for the solid small circle in the same color.
                mPaint.alpha = 50
                canvas.drawCircle(
                    mWidth / 2f,
                    mHeight / 2f,
                    bigRadius.toFloat(),
                    mPaint
                )
                mPaint.alpha = 255
                canvas.drawCircle(
                    mWidth / 2f,
                    mHeight / 2f,
                    smallRadius.toFloat(),
                    mPaint
                )
            }
            else -> {
            }
        }
    }


    fun setCurrentState(state: State) {
        mCurrentState = state
        invalidate()
    }

    fun setCurrentState(state: State, needSelectedBg: Boolean) {
        mCurrentState = state
        this.needSelectedBg = needSelectedBg
        invalidate()
    }

    private fun zoomOut() {
        val animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.2f)
        animatorX.duration = 50
        val animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.2f)
        animatorY.duration = 50
        val set = AnimatorSet()
        set.playTogether(animatorX, animatorY)
        set.start()
        needZoomIn = true
    }

    private fun zoomIn() {
        // Animating from 1.0 to 1.0 over zero time puts the scale straight back to normal size,
        // undoing the 1.2 scale set by zoomOut.
        val animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.0f)
        animatorX.duration = 0
        val animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.0f)
        animatorY.duration = 0
        val set = AnimatorSet()
        set.playTogether(animatorX, animatorY)
        set.start()
        needZoomIn = false
    }
}
