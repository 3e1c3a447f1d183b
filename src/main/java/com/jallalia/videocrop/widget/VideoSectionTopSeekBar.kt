/*
 * Shows two draggable handle ImageViews that mark a selected span on a horizontal time bar, and
 * draws a play-progress line and a text label over them. Touches are handled in
 * dispatchTouchEvent: a press picks the left handle, the right handle or the span between them,
 * then each move clamps that handle or shifts the whole span. Times from IVideoTopBar are turned
 * into pixel limits and positions by reLoad, and handles are placed by calling layout on them
 * directly. Every position change is reported back through IVideoTopBar callbacks. setIVideoTopBar
 * must come before initView and reLoad, since both dereference the listener with !!, and reLoad
 * needs the size from onSizeChanged.
 */
package com.jallalia.videocrop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.abs

/**
 * Implements OnTouchListener only so it can be registered on the two handle views.
 */
class VideoSectionTopSeekBar
(context: Context) : ViewGroup(context), View.OnTouchListener {

    // Supplies the drawables, time limits and bar sizes, and receives every position and edge
    // callback.
    private var iVideoTopBar: IVideoTopBar? = null
    // Pixel x of the right handle's right edge, measured from this view's left side.
    private var mHandlerRightPosition: Float = 0.toFloat()
    // Pixel x of the left handle's left edge; the clamping paths keep it at 0 or above.
    var leftPositionForFrameBar = 0f
    private var mImgHandlerLeft: ImageView? = null
    private var mImgHandlerRight: ImageView? = null
    // Extra pixels of slack added on each side of a handle's hit range.
    private val DIS = 20
    // Upper bound for mHandlerRightPosition, the smaller of the whole video's pixel width plus two
    // thumbs and the view width.
    private var mMaxRightPosition = 0f
    // Vertical inset of the progress line from the top and bottom edges.
    var mProgressThumbHPadding: Float = 0.toFloat()
    private var mProgressPaint: Paint? = null
    // Holds dp until initView converts it to pixels.
    private var mProgressThumbW = 2 //dp
    // Centre x of the progress line; 0 means the line is not drawn.
    private var mDrawProgressPos = 0f
    private var mTextPaint: Paint? = null
    private var mDrawText: String? = null
    private var mDrawX: Float = 0.toFloat()
    private var mDrawY: Float = 0.toFloat()

    // Which Hanlder be touched: left, right or middle between the left and right handler
    private var mTouchState = TouchState.NONE
    // Move deviation between right mask and right handler
    var mRightMoveDeviation: Float = 0.toFloat()
    // Move deviation between left mask and left handler
    var mLeftMoveDeviation: Float = 0.toFloat()
    // Touch x from the previous event, so a middle drag moves by the step between events.
    var mLastX: Float = 0.toFloat()
    // Last non-zero step of a middle drag, used to spot a reversal of direction.
    var mLastDx: Float = 0.toFloat()

    // Right edge minus two thumb widths, so it equals left plus the selected pixel width: thumb
    // 30, left 10, selection 200 gives right 270 and 210 here.
    val rightPositionForFrameBar: Float
        get() = mHandlerRightPosition - thumbDrawableWidth * 2
    // Taken from the left drawable and used for both handles; stays 0 when there is no left
    // drawable.
    var thumbDrawableWidth: Int = 0
        private set
    // Pixel widths for the max, min and chosen selection lengths, set by
    // updateLimitHandleDistance.
    private var mMaxDistance: Float = 0.toFloat()
    private var mMinDistance: Float = 0.toFloat()
    private var mSelectedDistance: Float = 0.toFloat()
    // Selected length in the same time units as videoTime, used when reLoad recomputes positions.
    private var mSelectedLenth = (20 * 1000).toLong()
    // End time used to place the handles when reLoad is called with false.
    private var mSelectedEndTime: Long = 0
    // Set only by onSizeChanged, so these read 0 before the first size change.
    private var mMeasureWidth: Int = 0
    private var mMeasureHeight: Int = 0

    // Builds both handle views, adds them as children, and prepares the text and progress paints;
    // drawText and dispatchDraw rely on these paints existing.
    fun initView(context: Context, fontSize: Int) {
        val leftThumbDrawable = iVideoTopBar?.leftThumbDrawable
        if (null != leftThumbDrawable) {
            thumbDrawableWidth = leftThumbDrawable.intrinsicWidth
        }
        // The left drawable is read null-safely, but here a missing listener throws.
        val rightThumbDrawable = iVideoTopBar!!.rightThumbDrawable
        mImgHandlerLeft = ImageView(context)
        mImgHandlerLeft!!.setImageDrawable(leftThumbDrawable)
        mImgHandlerLeft!!.setOnTouchListener(this)
        // FIT_XY stretches the drawable to whatever height updateHandlerLeft/Right lays it out at.
        mImgHandlerLeft!!.scaleType = ImageView.ScaleType.FIT_XY
        addView(mImgHandlerLeft)

        mImgHandlerRight = ImageView(context)
        mImgHandlerRight!!.setImageDrawable(rightThumbDrawable)
        mImgHandlerRight!!.setOnTouchListener(this)
        mImgHandlerRight!!.scaleType = ImageView.ScaleType.FIT_XY
        addView(mImgHandlerRight)

        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint!!.color = Color.WHITE
        mTextPaint!!.textSize = fontSize.toFloat()
        mTextPaint!!.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mTextPaint!!.textAlign = Paint.Align.CENTER

        mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mProgressPaint!!.color = Color.WHITE
        mProgressPaint!!.style = Paint.Style.FILL


        // Converts the progress line width from dp to pixels.
        mProgressThumbW = SectionBarUtils.dip2px(context, mProgressThumbW)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mMeasureWidth = w
        mMeasureHeight = h
    }

    // Children are placed by updateHandlerLeft and updateHandlerRight calling layout directly, not
    // by this pass.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    }

    // Takes every touch itself and always returns true; super is never called, so the handle views
    // get no events by this path.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val touchX = ev.x
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Deal with touch on left and right mask
                val isTouchInLeftHandler = isTouchInLeftHandler(touchX)
                // Left is tested first, so when the two handles sit within the slack of each
                // other, the left one wins.
                val isTouchInRightHandler = isTouchInRightHandler(touchX)
                val isTouchInMiddleArea = isTouchInMiddleArea(touchX)

                // A press outside all three zones leaves mTouchState as it was, yet the down
                // callback below is still sent.
                if (isTouchInLeftHandler) {
                    mTouchState = TouchState.LEFT
                    if (null != mImgHandlerLeft) {
                        mImgHandlerLeft!!.isPressed = true
                    }
                    // Offset from the finger to the handle's left edge keeps the handle from
                    // jumping: edge 100 and touch 112 give 12, so a later touch at 150 targets
                    // 138.
                    mLeftMoveDeviation = touchX - mImgHandlerLeft!!.left
                } else if (isTouchInRightHandler) {
                    mTouchState = TouchState.RIGHT
                    if (null != mImgHandlerRight) {
                        mImgHandlerRight!!.isPressed = true
                    }
                    // Offset from the finger to the right handle's right edge, added back on each
                    // move.
                    mRightMoveDeviation = mImgHandlerRight!!.right - touchX
                } else if (isTouchInMiddleArea) {
                    if (null != mImgHandlerLeft) {
                        mImgHandlerLeft!!.isPressed = true
                    }
                    if (null != mImgHandlerRight) {
                        mImgHandlerRight!!.isPressed = true
                    }
                    mTouchState = TouchState.MIDDLE
                    // Only a middle drag needs the previous x; handle drags use absolute
                    // positions.
                    mLastX = touchX
                }
                iVideoTopBar!!.notifyHandlerTouchDown(mTouchState)
            }
            MotionEvent.ACTION_MOVE -> {
                // dx is computed for every state but only the MIDDLE branch uses it.
                val dx = touchX - mLastX
                when (mTouchState) {
                    TouchState.LEFT -> {
                        // Reduce the offset at left to ensure the view do not run away from the view
                        leftPositionForFrameBar = getHandlerLeftSlidePosition(touchX - mLeftMoveDeviation)
                        updateHandlerLeft(true, true)
                    }
                    TouchState.RIGHT -> {
                        // Reduce the offset at right to ensure the view do not run away from the view
                        mHandlerRightPosition = getHandlerRightSlidePosition(touchX + mRightMoveDeviation)
                        updateHandlerRight(true, true)
                    }
                    TouchState.MIDDLE -> {
                        updateWholeArea(dx)
                    }
                    else -> {
                    }
                }
                // Storing x after each move makes the next dx a per-event step.
                mLastX = touchX
            }
            // Any of these ends the drag, including a second finger lifting; the up callback gets
            // the state before it is reset.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_POINTER_UP -> {
                iVideoTopBar!!.notifyHandlerTouchUp(mTouchState)
                mTouchState = TouchState.NONE
                mImgHandlerLeft!!.isPressed = false
                mImgHandlerRight!!.isPressed = false
                iVideoTopBar!!.onLeaveEdge()
            }
        }
        return true
    }

    // Returns this group's own onTouchEvent result for events sent to a handle.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    // Drawing after the children puts the progress line and text on top of the handles.
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (mDrawProgressPos > 0) {
            // Centres a rectangle of mProgressThumbW on the position: position 150 and width 4
            // span 148 to 152.
            val startX = mDrawProgressPos - mProgressThumbW / 2
            val startY = mProgressThumbHPadding
            val stopY = mMeasureHeight - mProgressThumbHPadding
            canvas.drawRect(startX, startY, startX + mProgressThumbW, stopY, mProgressPaint!!)
        }
        if (!TextUtils.isEmpty(mDrawText)) {
            canvas.drawText(mDrawText!!, mDrawX, mDrawY, mTextPaint!!)
        }
    }

    enum class TouchState {
        NONE, LEFT, RIGHT, MIDDLE
    }

    /**
     * Draw the play progress line inside the selected area
     * @param progressPercent :the position percent , such as : seekBar.getProgress() / seekBar.getMax();
     */
    fun drawPlayProgress(progressPercent: Float) {
        // Zero or negative progress hides the line.
        if (progressPercent <= 0) {
            mDrawProgressPos = 0f
        } else {
            // Maps the percent onto the inner edges of the handles: left 0, thumb 30 and right 330
            // give start 30 and width 270, so 0.5 lands at 165.
            val leftPosition = leftPositionForFrameBar + thumbDrawableWidth
            val diff = mHandlerRightPosition - thumbDrawableWidth - leftPosition
            val corrected = progressPercent * diff

            mDrawProgressPos = leftPosition + corrected
        }
        invalidate()
    }

    fun drawText(drawText: String, x: Float, y: Float) {
        this.mDrawText = drawText
        this.mDrawX = x
        // Lowers the baseline by half the text size so the given y sits near the text's middle; x
        // is the centre because of Align.CENTER.
        this.mDrawY = y + mTextPaint!!.textSize / 2
        invalidate()
    }

    fun setIVideoTopBar(iSeekBar: IVideoTopBar) {
        iVideoTopBar = iSeekBar
    }

    fun setSelectedLen(selectedLen: Long) {
        mSelectedLenth = selectedLen
    }

    fun setSelectedEndTime(selectedStartTime: Long) {
        mSelectedEndTime = selectedStartTime
    }

    // True when x hits either handle zone or the span between them.
    fun isTouchInHandlerArea(x: Float): Boolean {
        return isTouchInLeftHandler(x) || isTouchInRightHandler(x) || isTouchInMiddleArea(x)
    }

    // From DIS before the left handle's left edge to DIS past its right edge, both ends inclusive.
    private fun isTouchInLeftHandler(position: Float): Boolean {
        return position >= leftPositionForFrameBar - DIS && position <= leftPositionForFrameBar + thumbDrawableWidth + DIS
    }

    // The right handle spans one thumb width to the left of mHandlerRightPosition, widened by DIS
    // on both sides.
    private fun isTouchInRightHandler(position: Float): Boolean {
        val handlerLeft = mHandlerRightPosition - thumbDrawableWidth
        return position >= handlerLeft - DIS && position <= mHandlerRightPosition + DIS
    }

    // Strict bounds past each handle's slack, so this zone never overlaps either handle zone.
    private fun isTouchInMiddleArea(position: Float): Boolean {
        return position > leftPositionForFrameBar + thumbDrawableWidth + DIS
                && position < mHandlerRightPosition - thumbDrawableWidth - DIS
    }

    /**
     * Clamp the left handler position between the max and min selectable distance
     */
    private fun getHandlerLeftSlidePosition(x: Float): Float {
        // The lower bound keeps the span at most mMaxDistance and the upper bound keeps it at
        // least mMinDistance: right 400, thumb 30, max 300 and min 50 give 40 to 290.
        var minPosition = mHandlerRightPosition - mMaxDistance - thumbDrawableWidth * 2
        var maxPosition = mHandlerRightPosition - mMinDistance - thumbDrawableWidth * 2
        // Also caps the upper bound by mMaxRightPosition; with 500 the cap is 390, so 290 stands.
        val limitPosition = mMaxRightPosition - thumbDrawableWidth * 2 - mMinDistance
        if (minPosition < 0) {
            minPosition = 0f
        }
        if (maxPosition > limitPosition) {
            maxPosition = limitPosition
        }
        var position = x
        if (position < minPosition) {
            position = minPosition
        } else if (position > maxPosition) {
            position = maxPosition
        }
        return position
    }

    /**
     * Clamp the right handler position between the min and max selectable distance
     */
    private fun getHandlerRightSlidePosition(x: Float): Float {
        // Mirror of the left clamp: left 40, thumb 30, max 300 and min 50 allow 150 to 400, with
        // 400 also capped by mMaxRightPosition.
        var maxPosition = mMaxDistance + leftPositionForFrameBar + thumbDrawableWidth * 2
        var minPosition = leftPositionForFrameBar + mMinDistance + thumbDrawableWidth * 2
        // Floor for a left handle at 0, so the span can never fall below the minimum there.
        val limitPosition = thumbDrawableWidth * 2 + mMinDistance
        if (maxPosition > mMaxRightPosition) {
            maxPosition = mMaxRightPosition
        }
        if (minPosition < limitPosition) {
            minPosition = limitPosition
        }
        var position = x
        if (position < minPosition) {
            position = minPosition
        } else if (position > maxPosition) {
            position = maxPosition
        }
        return position
    }

    /**
     * Update the position of the ImageView of the Left draggable mark.
     *
     * @param isUser   whether it is trigerred by userAction or not. Edge callbacks are only sent for user actions
     * @param isNotify whether to notify observer
     */
    private fun updateHandlerLeft(isUser: Boolean, isNotify: Boolean) {
        // Handles always fill the view's full measured height from the top.
        mImgHandlerLeft!!.layout(leftPositionForFrameBar.toInt(),
                0, (leftPositionForFrameBar + thumbDrawableWidth).toInt(),
                mMeasureHeight)
        if (null != iVideoTopBar && isNotify) {
            // The same value is passed for both frame and mask positions.
            iVideoTopBar!!.onHandlerLeftPosUpdate(leftPositionForFrameBar, leftPositionForFrameBar)

            if (isUser) {
                // Edge callbacks go out only for user moves; at or below 0 counts as the left
                // edge.
                if (leftPositionForFrameBar <= 0) {
                    iVideoTopBar!!.onReachEdge(true)
                } else {
                    iVideoTopBar!!.onLeaveEdge()
                }
            }
        }

    }

    /**
     * Update the position of the ImageView of the Right draggable mark.
     */
    private fun updateHandlerRight(isUser: Boolean, isNotify: Boolean) {
        mImgHandlerRight!!.layout((mHandlerRightPosition - thumbDrawableWidth).toInt(),
                0, mHandlerRightPosition.toInt(),
                mMeasureHeight)
        if (null != iVideoTopBar && isNotify) {
            // Passes the frame value, which is two thumbs inside the right edge, and the raw right
            // edge.
            iVideoTopBar!!.onHandlerRightPosUpdate(rightPositionForFrameBar, mHandlerRightPosition, isUser)

            if (isUser) {
                // Reaching mMaxRightPosition counts as the right edge.
                if (mHandlerRightPosition >= mMaxRightPosition) {
                    iVideoTopBar!!.onReachEdge(false)
                } else {
                    iVideoTopBar!!.onLeaveEdge()
                }
            }

        }
    }

    /**
     * Update the position of the whole interval as well as the dragable mark
     * in the case when the interval is being dragged.
     *
     * @param dx Displacement on x-axis
     */
    private fun updateWholeArea(dx: Float) {
        var releaseHigh: Boolean
        var releaseLow: Boolean

        // The drag direction reversed since the last move
        var isReleaseDirection = false

        // A negative product means the sign flipped; a zero step or a zero last step counts as no
        // reversal.
        if (dx * mLastDx < 0) {
            isReleaseDirection = true
        } else {
            isReleaseDirection = false
        }


        // A zero step keeps the previous direction instead of erasing it.
        if (dx != 0f) {
            this.mLastDx = dx
        }
        var newLeftPostion = leftPositionForFrameBar + dx
        var newRightPostion = mHandlerRightPosition + dx
        // Moving right, the right edge stops at the limit and the left edge moves by the distance
        // actually applied, so the width is kept: right 480, limit 500 and dx 30 move both edges
        // by 20.
        if (dx > 0) {
            if (newRightPostion > mMaxRightPosition) {
                newRightPostion = mMaxRightPosition
            }
            val distance = newRightPostion - mHandlerRightPosition
            mHandlerRightPosition = newRightPostion
            if (newRightPostion < mMaxRightPosition) {
                leftPositionForFrameBar = newLeftPostion
            } else {
                leftPositionForFrameBar = leftPositionForFrameBar + distance
            }

        } else {
            if (newLeftPostion < 0) {
                newLeftPostion = 0f
            }
            var distance = newLeftPostion - leftPositionForFrameBar
            leftPositionForFrameBar = newLeftPostion
            if (newLeftPostion > 0) {
                mHandlerRightPosition = newRightPostion
            } else {
                mHandlerRightPosition += distance
            }


        }
        // Lays both handles out without position callbacks; the edge checks and the combined
        // update below report this move instead.
        updateHandlerLeft(true, false)
        updateHandlerRight(true, false)

        // Edge flags for the new positions: left at 0 and right at its limit.
        releaseLow = leftPositionForFrameBar <= 0
        releaseHigh = mHandlerRightPosition >= mMaxRightPosition
        if (null != iVideoTopBar) {
            if (!releaseLow && !releaseHigh) {
                iVideoTopBar!!.onLeaveEdge()
            } else if (releaseLow && releaseHigh) {
                if (dx != 0f) {
                    if (isReleaseDirection) {
                        iVideoTopBar!!.onLeaveEdge()
                    } else {
                        iVideoTopBar!!.onReachEdge(dx < 0)
                    }

                }
            } else {

                if (releaseLow) {
                    iVideoTopBar!!.onReachEdge(true)
                } else {
                    iVideoTopBar!!.onReachEdge(false)
                }
            }
        }

        if (null != iVideoTopBar) {
            // One combined update with both edges after every middle step.
            iVideoTopBar!!.onSeekBarMoveUpdate(leftPositionForFrameBar, mHandlerRightPosition)
        }
    }

    fun updateRightHandlerMaxRightPos(position: Float) {
    }

    /**
     * Method for resetting the whole interval
     */
    fun reLoad(isDefault: Boolean = true): Float {
        // Recomputes limits and positions, then lays out both handles with position callbacks but
        // no edge callbacks; returns the pixel amount from updateLimitHandleDistance.
        val offsetLen = updateLimitHandleDistance(isDefault)
        // Lay the handlers out at the new positions
        updateHandlerLeft(false, true)
        updateHandlerRight(false, true)
        return offsetLen
    }

    // Data source and observer for the bar; all time values share one unit, which barTimeWidth
    // turns into pixels.
    interface IVideoTopBar {
        fun notifyHandlerTouchDown(touchState: TouchState)

        fun notifyHandlerTouchUp(touchState: TouchState)

        fun onReachEdge(left: Boolean)

        /**
         * Sent when a touch ends and whenever a user move leaves the handles off the edges.
         */
        fun onLeaveEdge()
        /**
         * 视频的绝对时间
         */
        val videoTime: Long

        /**
         * Time span shown across barTimeWidth pixels; also caps the min and max limits.
         */
        val barTimeLen: Long

        /**
         * The width of the bar for the player, including the padding of time images at both sides
         */
        val barTimeWidth: Int

        /**
         * Both limits are cut to barTimeLen before being turned into pixels.
         */
        val minLimitLen: Long

        val maxLimitLen: Long

        /**
         * Its intrinsic width sets thumbDrawableWidth for both handles.
         */
        val leftThumbDrawable: Drawable?

        val rightThumbDrawable: Drawable?

        fun onSeekBarMoveUpdate(leftMaskPos: Float, rightMaskPos: Float)

        /**
         * update pos
         *
         * @param framePosition
         * @param maskPosition
         */
        fun onHandlerLeftPosUpdate(framePosition: Float, maskPosition: Float)

        /**
         * update pos
         *
         * @param framePosition
         * @param maskPosition
         * @param touchByUser
         */
        fun onHandlerRightPosUpdate(framePosition: Float, maskPosition: Float, touchByUser: Boolean)
    }

    /**
     * @param isFirst default is true, lays the handlers out from the current left position;
     * otherwise they are placed by the selected end time
     */
    private fun updateLimitHandleDistance(isFirst: Boolean = true): Float {

        val videoTime = iVideoTopBar!!.videoTime
        var minLimit = iVideoTopBar!!.minLimitLen
        var maxLimit = iVideoTopBar!!.maxLimitLen

        val barWidth = iVideoTopBar!!.barTimeLen;

        // Pixels per time unit: width 600 over length 30000 gives 0.02.
        val pixsPerTime = iVideoTopBar!!.barTimeWidth.toFloat() * 1.0f / barWidth
        if (maxLimit > barWidth) {
            maxLimit = barWidth
        }
        if (minLimit > barWidth) {
            minLimit = barWidth
        }
        // With 0.02, a min of 3000 becomes 60 pixels and a max of 30000 becomes 600.
        mMinDistance = minLimit * pixsPerTime
        mMaxDistance = maxLimit * pixsPerTime
        val curBarTimeLen = videoTime * pixsPerTime
        var selectedTime = mSelectedLenth
        // The default reload starts from the larger of videoTime and mSelectedLenth; the max clamp
        // runs before the min clamp, so the min wins if they cross.
        if (isFirst) {
            selectedTime = Math.max(videoTime, selectedTime)
        }
        if (selectedTime > maxLimit) {
            selectedTime = maxLimit
        }
        //最小限制
        if (selectedTime < minLimit) {
            selectedTime = minLimit
        }
        mSelectedDistance = selectedTime * pixsPerTime
        // Whole video width plus both thumbs; the right limit is that or the view width, whichever
        // is smaller.
        val curWholeBarTimeWidth = curBarTimeLen + thumbDrawableWidth * 2
        val maxBarTimeWidth = Math.min(curWholeBarTimeWidth, mMeasureWidth.toFloat())
        mMaxRightPosition = maxBarTimeWidth
        var newTime: Float

        if (isFirst) {
            // Keeps the current left edge; if the right edge would pass the limit, it is pinned
            // there and the left edge is pulled back by the selection width.
            mHandlerRightPosition = leftPositionForFrameBar + mSelectedDistance + thumbDrawableWidth * 2

            if (mHandlerRightPosition > maxBarTimeWidth) {
                mHandlerRightPosition = maxBarTimeWidth
                leftPositionForFrameBar = maxBarTimeWidth - mSelectedDistance - thumbDrawableWidth * 2
            }
            newTime = 0f
        } else {
            // The end time is capped at videoTime and stored back.
            val maxTime = Math.min(videoTime, mSelectedEndTime)
            mSelectedEndTime = maxTime

            // Right edge for that end time if the whole video were laid out from x 0.
            val rightHandlerPosition = maxTime * pixsPerTime + thumbDrawableWidth * 2
            if (rightHandlerPosition > mMeasureWidth) {

                // Example with view 600, thumb 30, 0.02 pixels per unit, video 60000, bar 30000
                // and selection 20000: end 55000 gives 1160, and 35000 is above 30000, so right is
                // 500 and 660 is returned.
                if (maxTime - mSelectedLenth > videoTime - barWidth) {
                    mHandlerRightPosition = mMaxRightPosition - (curWholeBarTimeWidth - rightHandlerPosition)
                    leftPositionForFrameBar = Math.max(0f, mHandlerRightPosition - mSelectedDistance - thumbDrawableWidth * 2)
                    newTime = curWholeBarTimeWidth - mMaxRightPosition
                } else {
                    // With end 50000, right 1060 and 30000 not above 30000, the right edge is
                    // pinned at 600 and 460 is returned.
                    mHandlerRightPosition = mMaxRightPosition
                    leftPositionForFrameBar = Math.max(0f, mHandlerRightPosition - mSelectedDistance - thumbDrawableWidth * 2)
                    newTime = rightHandlerPosition - mMaxRightPosition
                }
            } else {
                // The end fits in view, so the handles sit at their computed spots and the
                // returned offset is 0.
                mHandlerRightPosition = maxTime * pixsPerTime + thumbDrawableWidth * 2
                leftPositionForFrameBar = Math.max(0f, mHandlerRightPosition - mSelectedDistance - thumbDrawableWidth * 2)
                newTime = 0f
            }


        }
        return newTime
    }

    companion object {
        private val TAG = "VideoSectionTopSeekBar"
    }
}
