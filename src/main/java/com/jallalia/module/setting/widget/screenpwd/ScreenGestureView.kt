/*
 * Lays out an itemCount by itemCount grid of LockScreenView dots, built once on the first measure
 * pass, and turns a finger drag across them into an ordered list of dot ids. ACTION_DOWN clears
 * the grid. Each ACTION_MOVE hit-tests the children, marks a newly entered dot selected, extends
 * mCurrentPath to its center and notifies GesturePwdListener. ACTION_UP hands the sequence to
 * checkAnswer before clearing it again. The selected ids, the path and the skyStart and mTemp
 * coordinates are shared by onTouchEvent, resetView and dispatchDraw, which paints the joined path
 * and a trailing line under the dots.
 */
package com.jallalia.module.setting.widget.screenpwd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.jallalia.module.setting.R

/**
 * 手势密码
 */
class ScreenGestureView : RelativeLayout {


    /**
     * Stays null until the first onMeasure; findLockScreenView, findLockScreenViewById and
     * resetView dereference it with !!, so they need a measure pass to have run first.
     */
    private var lockScreenViews: ArrayList<LockScreenView>? = null


    /**
     * Ids of the dots entered so far, in the order entered, each at most once.
     */
    private val mCurrentViews: ArrayList<Int> // 滑过的对象

    /**
     * Center of the last selected dot in this layout's coordinates; -1 means no trailing line is
     * drawn.
     */
    private var skyStartX = -1
    private var skyStartY = -1
    private var mTempX: Int = 0
    private var mTempY: Int = 0
    private val mCurrentPath: Path // 保存所有路径

    /**
     * 密码盘几列
     */
    private val itemCount: Int
    /**
     * 未选中状态的小圆半径
     */
    private val smallRadius: Int
    /**
     * 选中后变大的背景的半径
     */
    private val bigRadius: Int
    /**
     * 默认状态颜色
     */
    private val normalColor: Int
    /**
     * 通过颜色
     */
    private val rightColor: Int
    /**
     * 错误颜色
     */
    private val wrongColor: Int
    /**
     * 选中颜色
     */
    private val selectedColor: Int
    /**
     * 线条宽度
     */
    private val lineWidth: Int

    private val mPaint: Paint
    /**
     * 答案
     */
    private var answers: IntArray? = null
    /**
     * 是否可以画
     */
    private var canDraw :Boolean = true


    private var mGesturePwdListener: GesturePwdListener? = null

    public constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    public constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScreenGestureView)
        this.itemCount = a.getInt(R.styleable.ScreenGestureView_itemCount, 3)
        this.smallRadius = a.getDimension(R.styleable.ScreenGestureView_smallRadius, 20f).toInt()
        this.bigRadius = a.getDimension(R.styleable.ScreenGestureView_bigRadius, 2f).toInt()
        this.normalColor = a.getInt(R.styleable.ScreenGestureView_normalColor, 0xffffff)
        this.rightColor = a.getColor(R.styleable.ScreenGestureView_rightColor, 0xff00ff00.toInt())
        this.wrongColor = a.getColor(R.styleable.ScreenGestureView_wrongColor, 0xff0000ff.toInt())
        this.selectedColor = a.getColor(R.styleable.ScreenGestureView_selectedColor, 0xff0000ff.toInt())
        this.lineWidth = a.getDimension(R.styleable.ScreenGestureView_lineStrokeWidth, 2f).toInt()
        canDraw = a.getBoolean(R.styleable.ScreenGestureView_canDraw, true)
        a.recycle()

        mCurrentViews = arrayListOf()
        mCurrentPath = Path()
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = lineWidth.toFloat()
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.color = normalColor
        // This alpha lasts only until the first move: ACTION_MOVE sets color to selectedColor, and
        // Paint.setColor takes the alpha from the color.
        mPaint.alpha = 5


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // onMeasure can run many times; the null check makes sure the children are created and
        // added only once.
        if (lockScreenViews == null) {
            lockScreenViews = arrayListOf()
            var index = 0
            for (i in 0 until itemCount * itemCount) {
                lockScreenViews?.add(LockScreenView(context, normalColor, smallRadius, bigRadius, rightColor,wrongColor,selectedColor))
                val lockScreenView = lockScreenViews

                // Ids are index plus one, so they run from 1 to itemCount squared in row-major
                // order, e.g. 1 to 9 for 3 columns; RIGHT_OF and BELOW refer to them, and they
                // become the password string.
                lockScreenView!![i].id = ++index
                val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                var margin = 0
                var topMargin = 0
                // 最靠左的控件不需要设置左外边距
                if (i % itemCount != 0) { // 不是第一列
                    lp.addRule(RelativeLayout.RIGHT_OF, lockScreenView[i - 1].id)
                    // The width left after itemCount dots of diameter 2*bigRadius is split into
                    // itemCount-1 equal gaps: width 600, bigRadius 60 and 3 columns give
                    // (600-360)/2 = 120, so columns start at 0, 240 and 480. With one column only
                    // index 0 exists and neither branch runs, so no division happens.
                    margin = (widthSize - 2 * bigRadius * itemCount) / (itemCount - 1)
                }
                // 不是第一行的才设置上外边距
                if (i >= itemCount) {
                    // The dot itemCount places back is the one directly above, in the same column.
                    lp.addRule(RelativeLayout.BELOW, lockScreenView[i - itemCount].id)
                    // The vertical gap equals the horizontal one, so rows are spaced like columns
                    // and the grid fits the square size set below.
                    topMargin = (widthSize - 2 * bigRadius * itemCount) / (itemCount - 1)
                }
                lp.setMargins(margin, topMargin, 0, 0)
                lockScreenView[i].setCurrentState(LockScreenView.State.STATE_NORMAL)
                addView(lockScreenView[i], lp)
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super.onMeasure measures the children first; the layout is then forced square from the
        // width alone, ignoring the height spec.
        setMeasuredDimension(widthSize, widthSize)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false for ACTION_DOWN means the rest of that gesture is not delivered here.
        if (!canDraw) // 如果不能画，直接返回false
         return false;
        val eventAction = event.action
        val moveX = event.x.toInt()
        val moveY = event.y.toInt()
        when (eventAction) {
            MotionEvent.ACTION_DOWN
                -> run {

                    // Clears any earlier selection; skyStartX stays -1, so no trailing line
                    // appears until a dot is entered.
                    resetView()
                }
            MotionEvent.ACTION_MOVE
                -> {

                    mPaint.color = selectedColor
                    mPaint.strokeCap = Paint.Cap.ROUND

                    // 通过moveX，moveY坐标来找到当前选中的View
                    val lockScreenView = findLockScreenView(moveX, moveY)

                    // 每次touch必要判断lockScreenView之前未被选中
                    if (lockScreenView != null) {
                        val newSelectedItem = lockScreenView.id
                        // A dot already in the list is ignored, so crossing it again neither
                        // repeats its id nor adds a segment.
                        if (!mCurrentViews.contains(newSelectedItem)) {
                            mCurrentViews.add(newSelectedItem)
                            lockScreenView.setCurrentState(LockScreenView.State.STATE_SELECTED) // 修改状态
                            skyStartX = (lockScreenView.left + lockScreenView.right) / 2
                            skyStartY = (lockScreenView.top + lockScreenView.bottom) / 2
                            // The first dot starts the path with moveTo and triggers
                            // onPwdDrawStart; each later dot adds a lineTo from the previous
                            // center.
                            if (mCurrentViews.size == 1) { // 这是第一个选中的点
                                mCurrentPath.moveTo(skyStartX.toFloat(), skyStartY.toFloat())
                                mGesturePwdListener?.onPwdDrawStart()
                            } else {
                                mCurrentPath.lineTo(skyStartX.toFloat(), skyStartY.toFloat())
                            }
                            mGesturePwdListener?.onPwdDraw(mCurrentViews.toTypedArray<Any>(), newSelectedItem)
                        }
                    }
                    // Stored even when no dot is hit, so the trailing line follows the finger
                    // between dots.
                    mTempX = moveX
                    mTempY = moveY
                }
            MotionEvent.ACTION_UP
            -> {
                // checkAnswer must run before resetView, which empties the list it reads.
                checkAnswer()
                resetView()
                skyStartX = -1
                skyStartY = -1
            }
            MotionEvent.ACTION_CANCEL
            -> {
                resetView()
            }
            else -> {
            }
        }
        // Redraws after every event so the path and trailing line track the finger; returning true
        // keeps the events coming.
        invalidate()
        return true
    }



    /**
     * The lines are drawn before super.dispatchDraw, so the child dots paint over them and the
     * lines seem to run beneath the dots.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // 绘制已连接的路径
        if (!mCurrentPath.isEmpty) {
            canvas.drawPath(mCurrentPath, mPaint)
        }
        // 绘制跟随手指的辅助线
        if (skyStartX != -1) {
            canvas.drawLine(
                skyStartX.toFloat(), skyStartY.toFloat(), mTempX.toFloat(),
                mTempY.toFloat(), mPaint
            )
        }
        super.dispatchDraw(canvas)
    }

    /**
     * 设置密码
     *
     * @param answers 密码数组
     */
    fun setAnswers( answers: IntArray) {
        this.answers = answers
    }

    /**
     * 检查结果
     */
    private fun checkAnswer(): Boolean {
        // No dots ends silently; one to three dots report onPwdTooShort; only four or more build a
        // string for onPwdInput.
        if (mCurrentViews.size == 0) { // 几个点都没连上
            return false
        } else if (mCurrentViews.size in 1..3) { // 连得太短
            mGesturePwdListener?.onPwdTooShort()
            return false
        }


        // Ids are joined in selection order, e.g. 1, 5, 9, 6 gives "1596". Ids from 10 up (grids of
        // four or more columns) are bracketed, e.g. 1, 12 gives "1[12]", so no two sequences give the
        // same string, while a 3×3 string stays as it was.
        var pwd = ""
       for (i in mCurrentViews){
           pwd += if (i < 10) "$i" else "[$i]"
       }
        mGesturePwdListener?.onPwdInput(pwd)
        return true
    }


    /**
     * 通过moveX，moveY坐标来找发现的LockScreenView
     *
     * @param moveX X坐标
     * @param moveY Y坐标
     * @return 手指触碰到的LockScreenView
     */
    private fun findLockScreenView(moveX: Int, moveY: Int): LockScreenView? {
        for (i in 0 until itemCount * itemCount) {
            // Children are scanned in id order, and the first whose bounds hold the point wins;
            // the result is null when the finger is between dots.
            if (isInLockViewArea(moveX, moveY, lockScreenViews!![i])) {
                return lockScreenViews!![i]
            }
        }
        return null
    }

    /**
     * 通过id获取LockScreenView
     *
     * @param id 要查找ID
     * @return LockScreenView
     */
    private fun findLockScreenViewById(id: Int): LockScreenView? {
        lockScreenViews!!.forEach { lockScreenView ->
            if (id == lockScreenView.id) {
                return lockScreenView
            }
        }
        return null
    }


    /**
     * 判断moveX,moveY是否在某个lockView内
     *
     * @param moveX 点X坐标
     * @param moveY 点Y坐标
     * @param lockScreenView LockScreenView
     * @return 点是否在 lockScreenView的区域内
     */
    private fun isInLockViewArea(moveX: Int, moveY: Int, lockScreenView: LockScreenView): Boolean {
        // Strict comparisons: a point exactly on an edge counts as outside.
        return (moveX > lockScreenView.left && moveX < lockScreenView.right
                && moveY > lockScreenView.top && moveY < lockScreenView.bottom)
    }

    /**
     * needInvalidate defaults to false because onTouchEvent invalidates once after every event;
     * callers outside a touch pass true to see the cleared grid.
     */
    fun resetView(needInvalidate :Boolean = false ) {
        // 初始化操作
        if (mCurrentViews.size > 0) {
            mCurrentViews.clear()
        }
        if (!mCurrentPath.isEmpty) {
            mCurrentPath.reset()
        }
        for (i in 0 until itemCount * itemCount) {
            // Every dot returns to normal, including any marked by addDrawDot.
            lockScreenViews!![i].setCurrentState(LockScreenView.State.STATE_NORMAL)
        }
        skyStartX = -1
        skyStartY = -1
        if (needInvalidate)
         invalidate()
    }

    private fun setCurrentViewsState(state: LockScreenView.State) {
        for (i in mCurrentViews.indices) {
            val lockScreenView = findViewById<LockScreenView>(mCurrentViews[i])
            lockScreenView.setCurrentState(state)
        }
    }

    /**
     * 设置密码选中
     *
     * @param id 选中的View
     */
    fun addDrawDot(id: Int) {
        val lockScreenView = findLockScreenViewById(id)
        // Marks a dot selected without the white background and ring. It is not added to
        // mCurrentViews or the path, so it does not count toward the sequence. The id must belong
        // to a child, or !! throws.
        lockScreenView!!.setCurrentState(LockScreenView.State.STATE_SELECTED,false)
    }

    /**
     * 设置密码回调
     *
     * @param gesturePwdListener 回调
     */
    fun setGesturePwdListener(gesturePwdListener: GesturePwdListener) {
    this.mGesturePwdListener = gesturePwdListener
    }

    /**
     * 密码绘制类的监听
     */
    interface GesturePwdListener {
        /**
         * 开始绘制密码，移动一次后响应一次
         */
        fun onPwdDraw(pwd: Array<Any>, newSelectedItem: Int)

        /**
         * 绘制密码开始
         */
        fun onPwdDrawStart()

        /**
         * 输入进去的密码
         *
         * @param pwd 密码
         */
        fun onPwdInput(pwd: String)

        /**
         * 连得太短
         */
        fun onPwdTooShort()
    }
}
