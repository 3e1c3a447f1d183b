/*
 * Draws a draggable floating bubble inside a window hosted by a WindowManager. Each entry from
 * FloatingDataDelegate is shown as a circular bitmap, and the bubble snaps to the left or right
 * screen edge after a drag. Every onDraw reloads the entries and sizes one base circle in
 * calculateCyclePoint from their count. calculateCurCenter then places the other circles by
 * rotating that base circle around the view's center. Touch handling moves the window through the
 * LayoutParams given to setWindowManager, switches the float state, and calls refresh so setBg
 * swaps the background to match.
 */
package com.jallalia.lib.floatingwindow.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.jallalia.lib.floatingwindow.FloatBitmapUtils
import com.jallalia.lib.floatingwindow.FloatingDataDelegate
import com.jallalia.lib.floatingwindow.R
import com.jallalia.lib.floatingwindow.bean.BeanFloat
import com.jallalia.lib.floatingwindow.bean.CycleInfo
import com.jallalia.lib.utlis.LogUtil

import kotlin.math.cos
import kotlin.math.sin

import org.jetbrains.anko.dip

/**
 * @Desc：悬浮窗View
 */
class FloatingWidget : View {
    companion object {
        const val STATE_NONE = -1  //无状态
        const val STATE_LEFT = 0  //悬浮窗停靠在左边
        const val STATE_RIGHT = 1  //悬浮窗停靠在右边
        const val STATE_FLOAT = 2  //悬浮窗为悬浮状态
        const val TAG = "FloatingWidget"
    }

    /*View 的大小控制*/
    private val RADIUS_ONE = context.dip(18).toFloat()
    private val RADIUS_TWO = context.dip(10).toFloat()
    private val RADIUS_THREE = context.dip(8.5f).toFloat()
    private val RADIUS_FOUR = context.dip(7.5f).toFloat()
    private val RADIUS_FIVE = context.dip(7.5f).toFloat()
    private val CYCLE_SPACE = context.dip(1).toFloat()

    /**
     * Shared base circle. calculateCyclePoint overwrites it on each draw, and calculateCurCenter
     * returns this same instance for index 0, so it always holds the first circle's center and
     * radius for the current count.
     */
    private var mCycleInfo = CycleInfo(0f, 0f, 0f)

    private var mRoundBitmap: Bitmap? = null
    /**
     * Read once at construction. onMeasure makes the view a square of this size, and the
     * right-edge snap subtracts it from the screen width.
     */
    private var mOuterWidth = FloatingDataDelegate.smallFloatWidth()
    private var mFloatState: Int = STATE_RIGHT
    /**
     * Holds the state seen at the last draw that had data. ACTION_MOVE compares it with
     * mFloatState, so the background is refreshed only when a drag first turns the bubble into
     * STATE_FLOAT.
     */
    private var mTempFloatState: Int = STATE_NONE
    /**
     * Refilled from FloatingDataDelegate on every draw. The click listener receives this same list
     * instance.
     */
    private val mFloats = mutableListOf<BeanFloat>()

    private val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val mImageMatrix = Matrix()
    private var mStatusBarHeight = 0
    private var mRotateDegrees = 0f

    /*外层路径*/
    private val mOuterCyclePath = Path()
    private val mLeftRectPath = Path()
    private val mRightRectPath = Path()
    private val mInnerCirclePath = Path()
    private val mTransparentCirclePath = Path()

    // 背景Paint、
    private val mBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 小圆Paint、
    private val mInnerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 镂空Paint.
    private val mTransparentCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mScreenWidth: Int = context.resources.displayMetrics.widthPixels
    private var mScreenHeight: Int = context.resources.displayMetrics.heightPixels

    private var xInView = 0f
    private var yInView = 0f
    private var xDownInScreen = 0f
    private var yDownInScreen = 0f
    private var xInScreen = 0f
    private var yInScreen = 0f

    /*浮窗点击时间*/
    private var mTouchTime: Long = 0L

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The software layer type makes drawing go through an offscreen bitmap, where the DST_OUT
     * paths in drawFloats erase pixels of the layer currently open.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // 获取一个离屏缓存
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }


    /**
     * Sets the docked side and applies the matching background immediately, but does not request a
     * redraw.
     */
    fun initFloatState(state: Int) {
        mFloatState = state
        setBg()
    }

    //设置宽高
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored, so the view is always a mOuterWidth by mOuterWidth
        // square.
        setMeasuredDimension(mOuterWidth, mOuterWidth)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Any drawing exception is logged and the frame keeps whatever was drawn before it.
        try {
            drawFloats(canvas)
        } catch (e: Exception) {
            LogUtil.e(e.toString())
        }
    }

    /**
     * 悬浮窗的绘制
     */
    private fun drawFloats(canvas: Canvas) {
        mFloats.clear()
        mFloats.addAll(FloatingDataDelegate.getFloatingData())
        if (mFloats.isEmpty()) return

        initPaint()

        val halfW = mOuterWidth / 2f
        val paint = mInnerCirclePaint

        // Moves the origin to the view's center, so every circle coordinate below is relative to
        // the middle of the square.
        canvas.translate(halfW, halfW)

        mTempFloatState = mFloatState

        canvas.saveLayer(-halfW, -halfW, halfW, halfW, mBackgroundPaint, Canvas.ALL_SAVE_FLAG)

        //计算中心点位置和半径
        calculateCyclePoint(mFloats.size)

        //需要旋转的角度
        val degrees = calculateRotateDegrees(mFloats.size)

        // A single entry is drawn as one large circle at the center with no cutouts.
        if (mFloats.size == 1) {//如果只存在一个数据
            mRoundBitmap = FloatBitmapUtils.getOrCreateCircleBitmap(mFloats[0].type, mFloats.size, mCycleInfo.radius)
            mRoundBitmap?.let { bitmap ->
                canvas.drawBitmap(bitmap, mCycleInfo.centerX - mCycleInfo.radius, (mCycleInfo.centerY - mCycleInfo.radius), paint)
            }
        } else {
            val layerCount = canvas.saveLayer(-halfW, -halfW, halfW, halfW, mBackgroundPaint, Canvas.ALL_SAVE_FLAG)
            mRotateDegrees = 0f
            //循环绘制需要的图标样式和位置
            for (index in mFloats.indices) {
                mRoundBitmap = FloatBitmapUtils.getOrCreateCircleBitmap(mFloats[index].type, mFloats.size, mCycleInfo.radius)
                val info = calculateCurCenter(mRotateDegrees, mFloats.size, index)

                // Restoring to layerCount composites the previous circle's layer onto the canvas
                // before a fresh layer opens. As a result, each DST_OUT cut removes pixels only
                // from the one circle drawn in that layer.
                canvas.restoreToCount(layerCount)
                canvas.saveLayer(-halfW, -halfW, halfW, halfW, mBackgroundPaint, Canvas.ALL_SAVE_FLAG)
                // The bitmap is centered on info using its width for both axes.
                canvas.drawBitmap(mRoundBitmap!!, info.centerX - (mRoundBitmap?.width?:0) / 2f, info.centerY - (mRoundBitmap?.width?:0) / 2f, paint)
                mRotateDegrees += degrees

                //如果数据为2个则绘制一圈即可
                if (mFloats.size != 2 || index != 1) {
                    val nextInfo = calculateCurCenter(mRotateDegrees, mFloats.size, index + 1)

                    /**
                     * 使用DST_OUT模式在下一个圆的位置挖出透明的分割区域
                     */
                    mTransparentCirclePath.reset()
                    // The cut is CYCLE_SPACE larger than the next circle, so a thin gap separates
                    // neighbours once that circle is drawn.
                    mTransparentCirclePath.addCircle(nextInfo.centerX, nextInfo.centerY, nextInfo.radius + CYCLE_SPACE, Path.Direction.CCW)

                    mTransparentCirclePaint.xfermode = mXfermode
                    paint.xfermode = mXfermode

                    canvas.drawPath(mTransparentCirclePath, mTransparentCirclePaint)

                    mTransparentCirclePaint.xfermode = null
                    paint.xfermode = null
                }
                // 保存画布状态
                canvas.save()
            }
        }
    }


    /**
     * 计算当前数据所在圆的中心点;
     * @param rotateDegrees 旋转角度
     * @param count 数量
     * @param index 当前数据所在下标
     */
    private fun calculateCurCenter(rotateDegrees: Float, count: Int, index: Int): CycleInfo {
        // An index equal to count wraps around to the first circle, which the last cutout in
        // drawFloats relies on.
        return if (index == 0 || index == count) {
            mCycleInfo
        } else {
            if (count > 2) {
                // Subtracts 90 modulo 360, so a rotation of 0 points straight up: 0 becomes 270°,
                // which gives (0, -R), the first circle's spot. With three circles of radius R,
                // 120 becomes 30° and gives (0.866R, 0.5R), and 240 becomes 150° and gives
                // (-0.866R, 0.5R).
                val curRotateDegress = if (rotateDegrees > 90f) {
                    rotateDegrees - 90f
                } else {
                    rotateDegrees + 270
                }
                // The orbit radius equals the circle radius, matching calculateCyclePoint, which
                // puts the first circle at (0, -R).
                val radius = mCycleInfo.radius
                val cx = (cos(Math.toRadians(curRotateDegress.toDouble())) * radius).toFloat()
                val cy = (sin(Math.toRadians(curRotateDegress.toDouble())) * radius).toFloat()
                CycleInfo(cx, cy, radius)
            } else {
                // With two entries, the second circle mirrors the first across the vertical axis.
                CycleInfo(-mCycleInfo.centerX, mCycleInfo.centerY, mCycleInfo.radius)
            }
        }
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        // The paints are reset on every draw, so any xfermode left on them from an earlier draw is
        // cleared.
        with(mInnerCirclePaint) {
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.parseColor("#9DA4B3")
            style = Paint.Style.FILL
        }
        with(mBackgroundPaint) {
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.parseColor("#F4f4f4")
            style = Paint.Style.FILL
        }
        with(mTransparentCirclePaint) {
            flags = Paint.ANTI_ALIAS_FLAG
            color = mBackgroundPaint.color
            style = Paint.Style.FILL
        }
    }

    /**
     * 通过更换背景样式来绘制单方向的背景
     */
    private fun setBg() {
        // STATE_NONE matches no branch and leaves the current background in place.
        when (mFloatState) {
            STATE_LEFT -> {
                setBackgroundResource(R.drawable.float_rect_left)
            }
            STATE_RIGHT -> {
                setBackgroundResource(R.drawable.float_rect_right)
            }
            STATE_FLOAT -> {
                setBackgroundResource(R.drawable.float_round_floating)
            }
        }
    }

    /**
     * 悬浮窗背景的绘制
     */
    @Deprecated("绘制背景的方法：用setBackgroundResource 替代了")
    private fun drawBg(canvas: Canvas) {
        // The outer circle is combined with a half-rectangle on the docked side, which squares off
        // that side. STATE_FLOAT draws the plain circle.
        mOuterCyclePath.reset()
        mLeftRectPath.reset()
        mRightRectPath.reset()

        val halfW = mOuterWidth / 2f
        mOuterCyclePath.addCircle(0f, 0f, halfW, Path.Direction.CCW)

        when (mFloatState) {
            STATE_LEFT -> {
                mLeftRectPath.addPath(mOuterCyclePath)
                mLeftRectPath.addRect(-halfW, -halfW, 0f, halfW, Path.Direction.CCW)
                canvas.drawPath(mLeftRectPath, mBackgroundPaint)
            }
            STATE_RIGHT -> {
                mRightRectPath.addPath(mOuterCyclePath)
                mRightRectPath.addRect(0f, -halfW, halfW, halfW, Path.Direction.CCW)
                canvas.drawPath(mRightRectPath, mBackgroundPaint)
            }
            STATE_FLOAT -> {
                canvas.drawPath(mOuterCyclePath, mBackgroundPaint)
            }
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The down time opens the 100 ms window during which moves are ignored.
                mTouchTime = System.currentTimeMillis()

                xInView = event.x
                yInView = event.y
                xInScreen = event.rawX
                // y is measured below the status bar, the same way ACTION_MOVE and ACTION_UP
                // compute it, so all three positions can be compared.
                yInScreen = event.rawY - statusBarHeight()
                xDownInScreen = xInScreen
                yDownInScreen = yInScreen
            }
            MotionEvent.ACTION_MOVE -> {
                //获取移动事件的时间
                val movLong = System.currentTimeMillis() - mTouchTime
                //如果移动时间小于100ms，则认为是点击事件，不滑动
                if (movLong < 100) return true

                mFloatState = STATE_FLOAT
                xInScreen = event.rawX
                yInScreen = event.rawY - statusBarHeight()

                // Subtracting the touch offset inside the view keeps the finger on the same point
                // of the bubble while the window moves.
                mWindowLayoutParams?.x = (xInScreen - xInView).toInt()
                mWindowLayoutParams?.y = (yInScreen - yInView).toInt()

                if (mTempFloatState != mFloatState) {
                    refresh()
                }

                updateWindow()
            }
            MotionEvent.ACTION_UP -> {
                LogUtil.d("ACTION_UP $xDownInScreen,$yDownInScreen ========= $xInScreen,$yInScreen")
                // Exact float equality is used, so any move processed after the 100 ms window
                // turns the gesture into a drag.
                if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                    //点击事件
                    mOnFloatClickedListener?.invoke(mFloats)
                } else {
                    //触发滑动吸边
                    xInScreen = event.rawX
                    yInScreen = event.rawY - statusBarHeight()
                    val realY = yInScreen
                    mWindowLayoutParams?.y = (realY - yInView).toInt()

                    // The snap side is chosen by the finger's x against half the screen width
                    // (integer division). With a 1080 px screen and a 150 px bubble, a release at
                    // x 600 sets the window x to 930 and docks it right.
                    if (xInScreen > mScreenWidth / 2) {
                        mWindowLayoutParams?.x = (mScreenWidth - mOuterWidth)
                        mFloatState = STATE_RIGHT
                    } else {
                        mWindowLayoutParams?.x = 0
                        mFloatState = STATE_LEFT
                    }

                    refresh()

                    // The listener receives the finger's x rather than the window's x. The y falls
                    // back to half the screen height only when no LayoutParams are set.
                    mOnFloatUpdateListener?.invoke(xInScreen.toInt(), mWindowLayoutParams?.y
                            ?: (mScreenHeight / 2), mFloatState)

                    updateWindow()
                }
            }
        }
        return true
    }

    /*更新悬浮窗View*/
    private fun updateWindow() {
        // Does nothing until setWindowManager has supplied both the manager and the params.
        mWindowManager?.updateViewLayout(this, mWindowLayoutParams)
    }

    /**
     * 计算半径和中心点位置
     * @param count 悬浮数据个数
     */
    private fun calculateCyclePoint(count: Int) {
        // All counts of five or more share RADIUS_FIVE. For two entries with 10 dp and 1 dp
        // values, the centers sit at ±8 dp with a 10 dp radius, so the circles overlap by 12 dp.
        when (count) {
            1 -> {
                mCycleInfo.centerX = 0f
                mCycleInfo.centerY = 0f
                mCycleInfo.radius = RADIUS_ONE
            }
            2 -> {
                mCycleInfo.centerX = -RADIUS_TWO + CYCLE_SPACE * 2
                mCycleInfo.centerY = 0f
                mCycleInfo.radius = RADIUS_TWO
            }
            3 -> {
                mCycleInfo.centerX = 0f
                mCycleInfo.centerY = -RADIUS_THREE
                mCycleInfo.radius = RADIUS_THREE
            }
            4 -> {
                mCycleInfo.centerX = 0f
                mCycleInfo.centerY = -RADIUS_FOUR
                mCycleInfo.radius = RADIUS_FOUR
            }
            else -> {
                mCycleInfo.centerX = 0f
                mCycleInfo.centerY = -RADIUS_FIVE
                mCycleInfo.radius = RADIUS_FIVE
            }
        }
    }


    /*悬浮窗点击回调*/
    private var mOnFloatClickedListener: ((dataList: MutableList<BeanFloat>) -> Unit)? = null

    fun setOnFloatClickedListener(onFloatClickedListener: ((dataList: MutableList<BeanFloat>) -> Unit)?) {
        this.mOnFloatClickedListener = onFloatClickedListener
    }

    /*悬浮窗更新回调*/
    private var mOnFloatUpdateListener: ((x: Int, y: Int, floatState: Int) -> Unit)? = null

    fun setOnFloatUpdateListener(onFloatUpdateListener: ((x: Int, y: Int, floatState: Int) -> Unit)?) {
        this.mOnFloatUpdateListener = onFloatUpdateListener
    }


    /*悬浮窗的WindowManager和LayoutParams*/
    private var mWindowManager: WindowManager? = null
    private var mWindowLayoutParams: WindowManager.LayoutParams? = null

    fun setWindowManager(windowManager: WindowManager, layoutParams: WindowManager.LayoutParams) {
        this.mWindowManager = windowManager
        this.mWindowLayoutParams = layoutParams
    }

    /**
     * 获取系统statusBar高度
     */
    private fun statusBarHeight(): Int {
        // The height is cached after the first lookup. A resolved value of 0 causes the lookup to
        // repeat on every call.
        if (mStatusBarHeight == 0) {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            mStatusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return mStatusBarHeight
    }


    /**
     * 刷新界面绘制
     */
    fun refresh() {
        setBg()
        // postInvalidate may be called from any thread. The redraw reloads the data and reapplies
        // the new state's background.
        postInvalidate()

        mTransparentCirclePath.reset()
        mInnerCirclePath.reset()
    }


    /**
     * 计算旋转角度
     */
    private fun calculateRotateDegrees(count: Int): Float {
        // count is never zero here because drawFloats returns early on empty data. For example,
        // three entries give 120° per step.
        return 360f / count
    }
}
