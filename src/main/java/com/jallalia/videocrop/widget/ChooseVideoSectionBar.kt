/*
 * Builds a video-section picker from three stacked children: a horizontally scrolling frame strip,
 * a mask bar, and a seek bar with two handlers. They are added in that order, so the seek bar
 * draws on top. Touches are routed by hand: a down inside a handler area goes to the seek bar, any
 * other down goes to the frame strip, and that choice holds until the next down. The children call
 * back through the IVideoTopBar, IVideoBottomBar and OnScrollListener methods implemented here,
 * which turn handler positions into times through the frame strip, move the mask and pass times
 * and section length to the registered IChooseVideoSectionBar. Callers set path, duration, limits
 * and speed first, then call load or build; both recompute bar length and unit time before
 * creating a new adapter.
 */
package com.jallalia.videocrop.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.videocrop.R
import com.jallalia.videocrop.widget.VideoSectionShowFrameRecyclerBar.IVideoBottomBar
import com.jallalia.videocrop.widget.VideoSectionShowFrameRecyclerBar.OnScrollListener
import com.jallalia.videocrop.widget.VideoSectionTopSeekBar.IVideoTopBar
import com.tencent.mars.xlog.Mloger

/**
 * Acts as the single callback target for both child bars and the strip's scroll listener, so every
 * handler move or scroll passes through this class before the outer listener hears of it.
 */
class ChooseVideoSectionBar(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IVideoTopBar, IVideoBottomBar, OnScrollListener {
    private val bottomShowFrameBar: VideoSectionShowFrameRecyclerBar
    private val topSeekBar: VideoSectionTopSeekBar
    private val maskBar: VideoSectionBottomMaskBar

    /**
     * Starts at MAX_TIME_DEFAULT (30000) and is lowered to the video length in
     * handleUnitTimeAndBarTime when the video is shorter, so a value from setMaxLimit must be set
     * before load or build.
     */
    private var mMaxLimit: Long = MAX_TIME_DEFAULT.toLong()
    /**
     * Overwritten in init by the limitTimeLen attribute, which falls back to 5000.
     */
    private var mMinLimit: Long = 0

    /**
     * Recomputed as one fifth of the bar length; a 30000 bar gives 6000.
     */
    private var mUnitFrameTime: Long = UNIT_FRAME_TIME_DEFAULT.toLong()
    private var mVideoPath: String? = null
    private var mAdapter: VideoSectionBottomFrameAdapter? = null
    private var mVideoTimeLen: Long = 0    //视频总长

    /**
     * Decided on each ACTION_DOWN and then used for every later event of the same gesture.
     */
    private var isHandlerTouchEvent = false
    private var mLineHeight: Int = 0
    private var mFrameHeight: Int = 0
    /**
     * Held only so the bottom-bar interface can read it back through getStartFrameTime and
     * setStartFrameTime.
     */
    private var startFrameTime: Long = 0

    private var iChooseVideoSectionBar: IChooseVideoSectionBar? = null

    private val mHandlerLeft: Drawable?
    private val mHandlerRight: Drawable?
    private var mBarTimeLen: Long = MAX_TIME_DEFAULT.toLong()
    /**
     * Chooses a bar length of LONG_MAX_TIME_DEFAULT (60000) when true, otherwise MAX_TIME_DEFAULT
     * (30000).
     */
    private var mIsLongVideo: Boolean = false
    /**
     * Handed to each new adapter, so a speed change only takes effect after the next load or
     * build.
     */
    private var mPlaySpeed: Float = 1.0f

    init {
        // The typed array is read for every attribute before any child is built and is recycled at
        // the end of init, after its last read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ChooseVideoSectionBar)
        mFrameHeight = array.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_frameHeight, 0)
        mLineHeight = array.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_lineHeight, 0)
        mHandlerLeft = resources.getDrawable(array.getResourceId(R.styleable.ChooseVideoSectionBar_handlerLeft, 0), null)
        mHandlerRight = resources.getDrawable(array.getResourceId(R.styleable.ChooseVideoSectionBar_handlerRight, 0), null)
        mMinLimit = array.getInt(R.styleable.ChooseVideoSectionBar_limitTimeLen, 5000).toLong()
        //底部条
        bottomShowFrameBar = VideoSectionShowFrameRecyclerBar(context)
        bottomShowFrameBar.setIVideoBottomBar(this)
        bottomShowFrameBar.setOnScrollListener(this)
        bottomShowFrameBar.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The strip gets side margins equal to the handler drawable widths, so with a 40 px left
        // handler it starts 40 px in and sits between the handlers.
        val leftDx: Int = if (mHandlerLeft != null) mHandlerLeft.intrinsicWidth else 0
        val rightDx: Int = if (mHandlerRight != null) mHandlerRight.intrinsicWidth else 0
        val barLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        barLp.leftMargin = leftDx
        barLp.rightMargin = rightDx
        barLp.gravity = Gravity.CENTER
        // Added first so the mask and seek bar are drawn over it.
        addView(bottomShowFrameBar, barLp)
        //中间遮罩
        val timeFontSide = array.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_timeFontSize, 48)
        maskBar = VideoSectionBottomMaskBar(context)
        addView(maskBar)

        topSeekBar = VideoSectionTopSeekBar(context)
        topSeekBar.setIVideoTopBar(this)
        // The time text size comes from timeFontSize, falling back to 48 px.
        topSeekBar.initView(context, timeFontSide)
        addView(topSeekBar)

        array.recycle()
    }

    /**
     * 获取截取的起点时间
     */
    val videoCropStart: Long
        get() = bottomShowFrameBar.getTimeAtPosition(topSeekBar.leftPositionForFrameBar.toFloat())

    /**
     * 获取截取的终点时间
     */
    val videoCropEnd: Long
        get() = bottomShowFrameBar.getTimeAtPosition(topSeekBar.rightPositionForFrameBar.toFloat())

    override val minLimitLen: Long get() {
        return mMinLimit
    }

    override val maxLimitLen: Long get() {
        return mMaxLimit
    }

    override val barTimeLen: Long get() {
        return mBarTimeLen
    }

    override val videoTime: Long get() {
        return mVideoTimeLen
    }

    override val leftThumbDrawable: Drawable? get() {
        return mHandlerLeft
    }

    override val rightThumbDrawable: Drawable? get() {
        return mHandlerRight
    }

    /**
     * The width is taken from the frame strip, not from this view, because handler positions are
     * measured against the strip.
     */
    override val barTimeWidth: Int get() {
        return bottomShowFrameBar.viewWidth
    }

    override val unitFrameTime: Long get() {
        return mUnitFrameTime
    }

    override val videoTimeLen: Long get() {
        return mVideoTimeLen
    }

    override fun getStartFrameTime(): Long {
        return startFrameTime
    }

    override fun setStartFrameTime(startFrameTime: Long) {
        this.startFrameTime = startFrameTime
    }

    /**
     * Never intercepts; dispatchTouchEvent below picks the target itself instead of using normal
     * child dispatch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        //屏蔽自己的分发事件
        return false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The thumb padding must be set before the thumb width is read, so the mask gets the size
        // that the seek bar uses.
        topSeekBar.mProgressThumbHPadding = mLineHeight.toFloat()
        val thumbWidth = topSeekBar.thumbDrawableWidth
        maskBar.setViewHeight(h, mLineHeight, thumbWidth)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            isHandlerTouchEvent = isTouchInHandlerArea(ev.x)
            // The listener hears every down before routing, whether or not a child later consumes
            // it.
            iChooseVideoSectionBar?.onTouchDown(this, ev.x, ev.y)

            Mloger.d("dispatchTouchEvent:   " + isHandlerTouchEvent+"位置是  "+ev.x)
            // A down inside a handler goes to the top bar first. If the top bar declines it, the
            // frame strip gets the gesture instead, and isHandlerTouchEvent is cleared, so later
            // events go to the frame strip.
            if (isHandlerTouchEvent) {
                if (topSeekBar.dispatchTouchEvent(ev)) {
                    return true
                }
                isHandlerTouchEvent = false
            }

            if (bottomShowFrameBar.dispatchTouchEvent(ev)) {
                return true
            }
            // Returning false on a down tells the framework to send no more events of this
            // gesture.
            return false
        }

        // Moves, ups and cancels go only to the child chosen on the down.
        return if (isHandlerTouchEvent) {
            topSeekBar.dispatchTouchEvent(ev)
        } else {
            bottomShowFrameBar.dispatchTouchEvent(ev)
        }
    }


    /**
     * Both touch scrolling and idle refresh the reported left time first; the listener then gets
     * onScrollStoped for idle or onStartScroll for touch scrolling.
     */
    override fun onScrollStateChanged(view: VideoSectionShowFrameRecyclerBar, lastScrollState: Int, curScrollState: Int) {
        if (curScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (maskBar != null) {
                updateHandlerLeftAndRightPos()
            }
        } else if (curScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            updateHandlerLeftAndRightPos()
        }
        if (curScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            iChooseVideoSectionBar?.onScrollStoped()
        }
        if (curScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            iChooseVideoSectionBar?.onStartScroll()
        }
    }

    override fun onScroll(view: VideoSectionShowFrameRecyclerBar?) {
        // Each scroll step reports the current crop start, since scrolling moves the frames under
        // fixed handlers.
        iChooseVideoSectionBar?.onScrollingSeekPosition(videoCropStart)
    }

    override fun notifyHandlerTouchUp(touchState: VideoSectionTopSeekBar.TouchState) {
        iChooseVideoSectionBar?.notifyHanlerTouchUp()
    }

    override fun notifyHandlerTouchDown(touchState: VideoSectionTopSeekBar.TouchState) {
        iChooseVideoSectionBar?.notifyHanlerTouchDown()
    }

    /**
     * The strip supplies the farthest position the right handler may reach, and the seek bar
     * clamps to it.
     */
    override fun notifyRightHandlerMaxPosition(position: Float) {
        topSeekBar.updateRightHandlerMaxRightPos(position)
    }

    /**
     * Left time comes from the strip at the handler's frame position, and length is the end minus
     * it: left 2000 with end 12000 reports 10000.
     */
    override fun onHandlerLeftPosUpdate(framePosition: Float, maskPosition: Float) {
        val curLeftTime = bottomShowFrameBar.getTimeAtPosition(framePosition)
        val rightTime = videoCropEnd
        val curDuration = rightTime - curLeftTime
        VideoCropTimeUtil.getSeconds(curDuration, 1)

        maskBar.setHandlerLeftPosition(maskPosition.toInt())
        iChooseVideoSectionBar?.notifyHandlerLeftTimePos(curLeftTime)
        iChooseVideoSectionBar?.notifySectionTimeLen(curDuration)
    }

    /**
     * The right time goes to the listener only for user drags, while the section length is
     * reported on every update.
     */
    override fun onHandlerRightPosUpdate(framePosition: Float, maskPosition: Float, touchByUser: Boolean) {
        val leftTime = videoCropStart
        val curRightTime = bottomShowFrameBar.getTimeAtPosition(framePosition)
        val curDuration = curRightTime - leftTime
        VideoCropTimeUtil.getSeconds(curDuration, 1)

        maskBar.setHandlerRightPosition(maskPosition.toInt())
        iChooseVideoSectionBar?.run {
            if (touchByUser) {
                notifyHandlerRightTimePos(curRightTime)
            }
            notifySectionTimeLen(curDuration)
        }
    }

    /**
     * When the whole selection moves, both times are read back from the seek bar's current handler
     * positions.
     */
    override fun onSeekBarMoveUpdate(leftMaskPos: Float, rightMaskPos: Float) {
        val curLeftTime = videoCropStart
        val rightTime = videoCropEnd
        val curDuration = rightTime - curLeftTime
        VideoCropTimeUtil.getSeconds(curDuration, 1)

        maskBar.updateHandlerPosition(leftMaskPos.toInt(), rightMaskPos.toInt())
        iChooseVideoSectionBar?.run {
            notifyHandlerLeftTimePos(curLeftTime)
            notifySectionTimeLen(curDuration)
        }
    }

    /**
     * Reaching an edge starts the strip scrolling toward that side; onLeaveEdge stops it.
     */
    override fun onReachEdge(left: Boolean) {
        bottomShowFrameBar.startScroll(left)
    }

    override fun onLeaveEdge() {
        bottomShowFrameBar.finishScroll()
    }

    private fun isTouchInHandlerArea(x: Float): Boolean {
        return topSeekBar.isTouchInHandlerArea(x)
    }

    /**
     * 停止滑动Fling
     */
    fun stopScrollIfFiling() {
        bottomShowFrameBar.stopScrollIfFiling()
    }

    /** 处理时长 */
    private fun handleUnitTimeAndBarTime() {
        // Example: a long video of 45000 with limit 30000 keeps the limit, gets a bar of 45000 and
        // a unit of 9000; a normal 12000 video gets limit 12000, bar 12000 and unit 2400.
        val barLen = maxBarTimeLength
        mBarTimeLen = barLen

        if (mVideoTimeLen < mMaxLimit) {
            //如果原始时长小于最大限制,则最大只能是原始时长.
            mMaxLimit = mVideoTimeLen
        }

        if (mVideoTimeLen < barLen) {
            //如果原始时长不够Bar长度,则Bar是实际长度.
            mBarTimeLen = mVideoTimeLen
        }
        // A full bar therefore always spans five units.
        setUnitFrameTime(mBarTimeLen / 5)
    }

    /** 更新数据 */
    private fun notifyFrames() {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 获取帧条长度
     */
    private val maxBarTimeLength: Long
        get() =
            if (mIsLongVideo) LONG_MAX_TIME_DEFAULT.toLong() else MAX_TIME_DEFAULT.toLong()

    private fun setUnitFrameTime(time_len: Long) {
        mUnitFrameTime = time_len
    }

    fun setVideoPath(path: String?) {
        this.mVideoPath = path
    }

    fun setMaxLimit(mMaxLimit: Long) {
        this.mMaxLimit = mMaxLimit
    }

    fun setMinLimit(min: Long) {
        this.mMinLimit = min
    }

    /**
     * The strip is told about the new length at once, but the limits and bar length change only on
     * load or build.
     */
    fun setVideoTimeLen(videoDuration: Long) {
        this.mVideoTimeLen = videoDuration
        if (bottomShowFrameBar != null) {
            bottomShowFrameBar.notifyUpdateVideoLen()
        }
    }

    fun setIsLongVideo(isLongVideo: Boolean) {
        this.mIsLongVideo = isLongVideo
    }

    fun setIChooseVideoSectionBar(iChooseBar: IChooseVideoSectionBar) {
        this.iChooseVideoSectionBar = iChooseBar
    }

    /**
     * Resets the strip to position 0 and scroll 0, reports the left time, then attaches a fresh
     * adapter; mVideoPath!! throws if no path was set.
     */
    private fun reLoad() {
        if (bottomShowFrameBar != null) {
            (bottomShowFrameBar.layoutManager as LinearLayoutManager?)!!.scrollToPositionWithOffset(0, 0)
            bottomShowFrameBar.reSetScrollX()
            updateHandlerLeftAndRightPos()
            bottomShowFrameBar.reLoad()
            mAdapter = VideoSectionBottomFrameAdapter(mVideoPath!!, this, mPlaySpeed)
            bottomShowFrameBar.adapter = mAdapter
        }
        if (topSeekBar != null) {
            topSeekBar.reLoad()
        }
    }

    /**
     * Differs from build: the seek bar's reLoad(false) returns a position, and after the frames
     * are refreshed the strip scrolls by that many pixels.
     */
    fun load() {
        var rightMaskPos : Float? = null
        handleUnitTimeAndBarTime()
        if (bottomShowFrameBar != null) {
            (bottomShowFrameBar.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
            bottomShowFrameBar.reSetScrollX()
            updateHandlerLeftAndRightPos()
            bottomShowFrameBar.reLoad()
            mAdapter = VideoSectionBottomFrameAdapter(mVideoPath!!, this, mPlaySpeed)
            bottomShowFrameBar.adapter = mAdapter
        }
        if (topSeekBar != null) {
            rightMaskPos = topSeekBar.reLoad(false)
        }
        notifyFrames()
        // Scrolling happens only when the seek bar returned a non-null position.
        rightMaskPos?.let {
            bottomShowFrameBar?.scrollBy(it.toInt(), 0)
        }
    }

    /**
     * The order matters: lengths are computed first, because the reload and the new adapter depend
     * on them.
     */
    fun build() {
        handleUnitTimeAndBarTime()
        reLoad()
        notifyFrames()
    }

    /**
     * Only the left time is sent, and nothing is sent while no listener is registered.
     */
    fun updateHandlerLeftAndRightPos() {
        if (iChooseVideoSectionBar != null) {
            val leftTime = videoCropStart
            iChooseVideoSectionBar?.notifyHandlerLeftTimePos(leftTime)
        }
    }

    fun setSelectedLenth(selectedLenth: Long) {
        if (topSeekBar != null) {
            topSeekBar.setSelectedLen(selectedLenth)
        }
    }

    /**
     * Passes the value as it is to the seek bar's setSelectedEndTime.
     */
    fun setSelectedEndTime(selectedStartTime: Long) {
        if (topSeekBar != null) {
            topSeekBar.setSelectedEndTime(selectedStartTime)
        }
    }

    fun setVideoSpeed(speed: Float) {
        mPlaySpeed = speed
    }

    /**
     * 更新播放进度
     */
    fun updatePlayProgress(currentPosition: Long) {
        // A position of zero or less draws an empty progress and stops.
        if (currentPosition <= 0) {
            if (topSeekBar != null) {
                topSeekBar.drawPlayProgress(0f)
            }
            return
        }

        val startTime = videoCropStart
        val endTime = videoCropEnd

        val cropLen = endTime - startTime

        // The position is clamped into the crop range before the fraction is taken: with start
        // 2000 and end 12000, 7000 gives 5000/10000 = 0.5, and 15000 clamps to 1.0.
        var fixCurTime = if (currentPosition < startTime) startTime else currentPosition
        if (fixCurTime > endTime) {
            fixCurTime = endTime
        }

        val currValue = fixCurTime - startTime
        val percent = currValue.toFloat() / cropLen
        if (topSeekBar != null) {
            topSeekBar.drawPlayProgress(percent)
        }
    }

    /**
     * 截取区间变化及触摸、滑动事件的回调
     */
    interface IChooseVideoSectionBar {
        fun notifySectionTimeLen(duration: Long)

        fun notifyHandlerLeftTimePos(timeAt: Long)

        fun notifyHandlerRightTimePos(timeAt: Long)

        fun notifyHanlerTouchUp()

        fun notifyHanlerTouchDown()

        fun onStartScroll()

        fun onTouchDown(view: ChooseVideoSectionBar, x: Float, y: Float)

        fun onScrollStoped()

        fun onScrollingSeekPosition(timeAt: Long)
    }

    companion object {

        const val LONG_MAX_TIME_DEFAULT = 60000
        const val MAX_TIME_DEFAULT = 30000

        private val TAG = ChooseVideoSectionBar::class.java.simpleName

        private const val UNIT_FRAME_TIME_DEFAULT = 5000
        const val MIN_TIME_DEFAULT = 5000
        /**
         * Four default units, 5000 × 4, giving 20000 as a Long.
         */
        const val DEFAULT_SELECTED_TIME = UNIT_FRAME_TIME_DEFAULT*4L
    }
}
