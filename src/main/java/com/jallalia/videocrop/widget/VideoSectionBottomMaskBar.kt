/*
 * Draws a section bar's selection overlay. Between the inner edges of the left and right handles
 * it paints a faint fill with a line strip along the top and bottom. Between each handle and the
 * thumb-width margin at the view's edge it paints a darker fill. The five rectangles are created
 * once in init and reshaped in place by refreshRect, which every setter calls before invalidate,
 * so onDraw only paints. The owner sets the handle positions and must call setViewHeight to give
 * the shapes height.
 */
package com.jallalia.videocrop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

class VideoSectionBottomMaskBar(context: Context) : View(context) {

    private val mPaintLine = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRectMask: RectF
    private val mRectTop: RectF
    private val mRectBottom: RectF
    private var mThumbDrawableWidth = 0
    private val mRectOutSideLeft: RectF
    private val mRectOutSideRight: RectF
    private var mViewHeight: Int = 0
    private var mLineSize: Float = 0f
    private var mHandlerLeftPos = 0
    private var mHandlerRightPos = 0
    private val mPainMask: Paint
    private val mPaintMaskOutSide: Paint

    companion object {
        private val COLOR_MASK_OUTSIDE = "#99000000"
        private val COLOR_BLACK_10_ALPHA = "#1A000000"
        private val COLOR_ALPHA = "#00000000"
        private val COLOR_LINE = "#00D394"
    }

    /**
     * All fields are still zero and the width is 0 at this point, so every rectangle starts empty
     * until a setter runs refreshRect.
     */
    init {
        // 初始化
        mPainMask = Paint()
        mPainMask.color = Color.parseColor(COLOR_BLACK_10_ALPHA)
        mPainMask.style = Paint.Style.FILL

        mPaintLine.color = Color.parseColor(COLOR_LINE)
        mPaintLine.style = Paint.Style.FILL

        mPaintMaskOutSide = Paint()
        mPaintMaskOutSide.color = Color.parseColor(COLOR_MASK_OUTSIDE)

        mPaintMaskOutSide.style = Paint.Style.FILL


        var left: Int = mHandlerLeftPos + mThumbDrawableWidth / 2
        var right: Int = mHandlerRightPos - mThumbDrawableWidth / 2
        mRectMask = RectF(left.toFloat(), 0f, right.toFloat(), mViewHeight.toFloat())
        mRectTop = RectF(left.toFloat(), 0f, right.toFloat(), mLineSize)
        mRectBottom = RectF(left.toFloat(), mViewHeight - mLineSize, right.toFloat(), mViewHeight.toFloat())
        mRectOutSideLeft = RectF(mThumbDrawableWidth.toFloat(), 0f, left.toFloat(), mViewHeight.toFloat())
        mRectOutSideRight = RectF(right.toFloat(), 0f, width - mThumbDrawableWidth.toFloat(), mViewHeight.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(mRectMask, mPainMask)
        canvas.drawRect(mRectTop, mPaintLine)
        canvas.drawRect(mRectBottom, mPaintLine)
        canvas.drawRect(mRectOutSideLeft, mPaintMaskOutSide)
        canvas.drawRect(mRectOutSideRight, mPaintMaskOutSide)
    }

    /**
     * Handle positions are moved inward by half the thumb width. With the left handle at 100, the
     * right at 500 and a thumb of 40, the mask spans 120 to 480 and the left outside strip spans
     * 40 to 120. The right strip uses the view width at the time of the call.
     */
    private fun refreshRect() {
        var left: Int = mHandlerLeftPos + mThumbDrawableWidth / 2
        var right: Int = mHandlerRightPos - mThumbDrawableWidth / 2
        mRectMask.set(left.toFloat(), 0f, right.toFloat(), mViewHeight.toFloat())
        mRectTop.set(left.toFloat(), 0f, right.toFloat(), mLineSize)
        // The bottom strip is measured up from the mask's bottom, which was just set to the view
        // height.
        mRectBottom.set(left.toFloat(), mRectMask.bottom - mLineSize, right.toFloat(), mRectMask.bottom)
        mRectOutSideLeft.set(0 + mThumbDrawableWidth.toFloat(), 0f, left.toFloat(), mViewHeight.toFloat())
        mRectOutSideRight.set(right.toFloat(), 0f, width - mThumbDrawableWidth.toFloat(), mViewHeight.toFloat())
    }

    fun setHandlerLeftPosition(pos: Int) {
        mHandlerLeftPos = pos
        refreshRect()
        invalidate()
    }

    fun setHandlerRightPosition(pos: Int) {
        mHandlerRightPos = pos
        refreshRect()
        invalidate()
    }

    fun updateHandlerPosition(left: Int, right: Int) {
        mHandlerLeftPos = left
        mHandlerRightPos = right
        refreshRect()
        invalidate()
    }

    /**
     * Sets the height, line thickness and thumb width that every rectangle depends on; until this
     * is called the shapes have zero height.
     */
    fun setViewHeight(height: Int, lineHeight: Int, thumbW: Int) {
        mLineSize = lineHeight.toFloat()
        mViewHeight = height
        mThumbDrawableWidth = thumbW
        refreshRect()
        invalidate()
    }

    /**
     * Center of the mask between the handles, as of the last refresh.
     */
    fun getCenterX(): Float {
        return mRectMask.centerX()
    }

    fun getCenterY(): Float {
        return mRectMask.centerY()
    }
}
