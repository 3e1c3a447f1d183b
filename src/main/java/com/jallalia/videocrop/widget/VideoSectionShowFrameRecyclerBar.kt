/*
 * Shows video frames in a horizontal RecyclerView and turns its scroll offset into video times for
 * a trimming bar. The offset is counted here by adding up each onScrolled delta rather than read
 * back from the list. An IVideoBottomBar supplies the video length and the time the visible width
 * spans; it must be set before the view is first sized, because sizing calls notifyUpdateVideoLen,
 * which dereferences it. Touch handling and list state changes are reduced to three states for a
 * custom OnScrollListener, and startScroll animates the list to either end at a constant speed.
 */
package com.jallalia.videocrop.widget

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView

class VideoSectionShowFrameRecyclerBar : androidx.recyclerview.widget.RecyclerView {
    /**
     * Target of the scroll animator; startScroll resets its start and end values before each run.
     */
    private val mScrollValuesHolder: PropertyValuesHolder = PropertyValuesHolder
        .ofFloat(PROPERTY_SCROLL_X, 0f, 0f)
    private var mAnimator: ValueAnimator? = null

    private var mLastMotionX = 0f
    /**
     * Position the animator measures from; it moves only by scroll deltas the list really applied.
     */
    private var mScrollPosition = 0f
    private var mScrollListener: OnScrollListener? = null
    /**
     * Custom state reported to mScrollListener, kept apart from RecyclerView's own scrollState.
     */
    private var mScrollState = OnScrollListener.SCROLL_STATE_IDLE
    var viewWidth = 0

    /**
     * Running horizontal offset used by getTimeAtPosition; reSetScrollX zeroes it.
     */
    private var mRecyclerViewScrollX = 0

    // 两点之间横坐标之差超过touSlop则认为是滚动
    private val mTouchSlop: Int
    private var mTracker: VelocityTracker? = null
    fun setIVideoBottomBar(iVideoBottomBar: IVideoBottomBar) {
        mIVideoBottomBar = iVideoBottomBar
    }

    private var mIVideoBottomBar: IVideoBottomBar? = null
    private var mMaxOriginalScroll = 0f

    /**
     * Right edge of the last frame when unscrolled. With a 10000 ms video, a 15000 ms bar and
     * viewWidth 1000, max scroll is -333.3, so the edge is at 666.7 px.
     */
    private val lastFrameRightPositionWhenNotScroll: Float
        private get() = (mMaxOriginalScroll + viewWidth).toFloat()

    // 得到最大的可以平滑滚动的距离
    private val calculateMaxScroll: Float
        /**
         * With a video of 60000 ms, a bar span of 15000 ms and viewWidth 1000, this gives 60000 *
         * 1000 / 15000 - 1000 = 3000 px. It is 0 when the length is unknown (≤ 0) and negative
         * when the video is shorter than the bar.
         */
        private get() {
            // 如果所有的图片都不超过整个view, 不需要滑动，就到最头上即可
            // 因为要维持边距，已经知道了lastFrameRightPositionWhenNotScroll,只需要得到mMaxOriginalScroll
            // 如果要保持timebar一直占满view的width，mMaxOriginalScroll就是RecyclerView的scrollPos
            // 否则，就是timebar的width
            val originalVideoLenByMill = mIVideoBottomBar!!.videoTimeLen
            val barTimeLen = mIVideoBottomBar!!.barTimeLen
            val maxScroll = if (
                originalVideoLenByMill > 0
            ) {
                originalVideoLenByMill.toFloat() * viewWidth * 1.0f / barTimeLen - viewWidth
            } else 0f
            return maxScroll
        }

    companion object {
        private val TAG = "VideoSectionShowFrameRecyclerBar"
        /**
         * Minimum lift-off speed in px/s that is reported as a fling.
         */
        private const val SNA_VELOCITY = 600
        private const val PROPERTY_SCROLL_X = "scroll_x"
        /**
         * Animation speed in px per ms, so 3000 px takes 3750 ms.
         */
        private const val SCROLL_SPEED = 0.8f
    }

    constructor(context: Context) : super(context) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Zero deltas would change neither counter, so listeners are not called for them.
                if (dx == 0 && dy == 0) return
                mRecyclerViewScrollX += dx
                mScrollPosition += dx
                if (null != mScrollListener) mScrollListener!!.onScroll(this@VideoSectionShowFrameRecyclerBar)
            }

            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val rAdapter = adapter
                // State changes are forwarded only when the adapter is a
                // VideoSectionBottomFrameAdapter.
                if (rAdapter == null || rAdapter !is VideoSectionBottomFrameAdapter) return
                when (newState) {
                    // SCROLL_STATE_SETTLING has no mapping, so the reported state stays as it was.
                    androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING -> callScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE -> callScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE)
                }
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        notifyUpdateVideoLen()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The list itself does the scrolling; this override only tracks velocity and state, and it
        // consumes every event.
        super.onTouchEvent(e)
        if (mTracker == null) mTracker = VelocityTracker.obtain()
        mTracker!!.addMovement(e)
        when (e.action) {
            MotionEvent.ACTION_DOWN -> mLastMotionX = e.x
            MotionEvent.ACTION_MOVE -> {
                val currentX = e.x
                // Moves under the slop return early without updating mLastMotionX, so small steps
                // add up until they pass the slop.
                if (Math.abs((currentX - mLastMotionX).toInt()) < mTouchSlop) {
                    return true
                }
                callScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                mLastMotionX = currentX
            }
            MotionEvent.ACTION_UP -> {
                // Units of 1000 give px per second, the same unit as SNA_VELOCITY.
                mTracker!!.computeCurrentVelocity(1000)
                val xVelocity: Float = Math.abs(mTracker!!.getXVelocity())
                if (xVelocity >= SNA_VELOCITY) {
                    callScrollStateChange(OnScrollListener.SCROLL_STATE_FLING)
                } else {
                    callScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE)
                }
                mTracker!!.recycle()
                mTracker = null
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        // The animator is cancelled so it stops calling scrollBy once the view leaves the window.
        finishScroll()
        super.onDetachedFromWindow()
    }

    fun startScroll(left: Boolean) {
        // Left goes to offset 0; right goes to the max scroll, clamped at 0 when the video is
        // shorter than the bar.
        val endValue = if (left) 0f else mMaxOriginalScroll.coerceAtLeast(0f)
        if (mAnimator == null) {
            // Created once. Each frame scrolls by the gap between the animated value and
            // mScrollPosition, so the remainder lost by toInt is made up on the next frame.
            mAnimator = ValueAnimator()?.also { anim ->
                anim.setValues(mScrollValuesHolder)
                anim.interpolator = LinearInterpolator();
                anim.addUpdateListener { animation ->
                    val curValue = animation.animatedValue as Float
                    scrollBy((curValue - mScrollPosition).toInt(), 0)
                    invalidate()
                }
            }
        }
        // A request is ignored while an animation is in progress.
        if (mAnimator!!.isRunning || mAnimator!!.isStarted) return
        mScrollValuesHolder.setFloatValues(mScrollPosition, endValue)
        val distance = Math.abs(endValue - mScrollPosition)
        // Going from 0 to 3000 px gives 3750 ms. When the list is already at the target, the
        // distance is 0 and nothing starts.
        val duration = (distance * 1.0f / SCROLL_SPEED).toLong()
        if (duration <= 0) return
        mAnimator!!.duration = duration
        mAnimator!!.start()
    }

    fun finishScroll() {
        if (mAnimator == null) return
        if (mAnimator!!.isRunning || mAnimator!!.isStarted) mAnimator!!.cancel()
    }

    /**
     * A negative max scroll means all frames fit in the view, so the right handle is limited to
     * the last frame's edge. Otherwise it may reach the full width.
     */
    fun notifyUpdateVideoLen() {
        mMaxOriginalScroll = calculateMaxScroll
        if (mMaxOriginalScroll < 0) {
            mIVideoBottomBar!!.notifyRightHandlerMaxPosition(lastFrameRightPositionWhenNotScroll)
        } else {
            mIVideoBottomBar!!.notifyRightHandlerMaxPosition(
                viewWidth.toFloat()
            )
        }
    }

    private fun callScrollStateChange(newState: Int) {
        val lastScrollState = mScrollState
        // Repeated states are dropped; the listener receives both the old state and the new one.
        if (newState == mScrollState) return
        mScrollState = newState
        if (mScrollListener != null)
            mScrollListener!!.onScrollStateChanged(
                this,
                lastScrollState, newState
            )
    }

    fun reLoad() {
        notifyUpdateVideoLen()
    }

    fun stopScrollIfFiling() {
        // Halts a running fling and reports idle, which also covers a change the list would not
        // report itself.
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            stopScroll()
            callScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE)
        }
    }

    /**
     * Supplies the timing: barTimeLen milliseconds are spread over viewWidth pixels.
     */
    interface IVideoBottomBar {
        val barTimeWidth: Int
        val barTimeLen: Long
        val videoTimeLen: Long
        val unitFrameTime: Long
        fun getStartFrameTime(): Long
        fun setStartFrameTime(position: Long)
        fun notifyRightHandlerMaxPosition(position: Float)
    }

    interface OnScrollListener {
        /**
         * 滚动变化时调用 包括手指拖动时和惯性滚动
         * @param recyclerView
         */
        fun onScroll(recyclerView: VideoSectionShowFrameRecyclerBar?)

        /**
         * 滚动状态变化时调用
         * @param recyclerView
         * @param lastScrollState 上一次状态
         * @param curScrollState 当前状态
         */
        fun onScrollStateChanged(
            recyclerView: VideoSectionShowFrameRecyclerBar,
            lastScrollState: Int,
            curScrollState: Int
        )

        /**
         * The values 0, 1 and 2 match RecyclerView's numbering, which is why stopScrollIfFiling
         * compares scrollState with SCROLL_STATE_IDLE.
         */
        companion object {
            /**
             * The RecyclerView is not currently scrolling.
             * @see .getScrollState
             */
            val SCROLL_STATE_IDLE = 0
            /**
             * The RecyclerView is currently in touch scroll.
             * @see .getScrollState
             */
            val SCROLL_STATE_TOUCH_SCROLL = 1
            /**
             * The RecyclerView is currently in slide scroll.
             * @see .getScrollState
             */
            val SCROLL_STATE_FLING = 2
        }
    }

    /**
     * The view x plus the scrolled offset, scaled by barTimeLen/viewWidth and rounded by adding
     * 0.5. With 15000 ms, a width of 1000, an offset of 3000 and x 500, the result is 52500 ms.
     */
    fun getTimeAtPosition(xPosition: Float): Long {
        val xPositionLatest = xPosition + mRecyclerViewScrollX
        // 这里要转为long, 不然timeLen=14884 x=0.9999第头是14883
        val timeLen =
            (mIVideoBottomBar!!.barTimeLen * xPositionLatest / viewWidth + 0.5f).toLong()
        return timeLen
    }

    /**
     * Only the counters are zeroed; the list is not scrolled.
     */
    fun reSetScrollX(){
        mScrollPosition = 0F
        mRecyclerViewScrollX = 0
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    fun setOnScrollListener(listener: OnScrollListener) {
        mScrollListener = listener
    }
}
