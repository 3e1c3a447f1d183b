/*
 * A View that draws one month as a "year - month" label with a rule under it, then a seven-column
 * grid of day numbers that begins at the column of the month's start day relative to the chosen
 * week start. setMonthParams must run before measuring, drawing or touching, because it sets the
 * lateinit month and the calendar fields that findDayOffset reads. onMeasure sizes the view from
 * calRowCount, and onLayout stores the padded size. An ACTION_UP touch goes through
 * getDayAtLocation and then onDayClicked. Selection and today come from DayManager, which also
 * holds the last clicked view so that only one month shows a selection.
 */
package com.dratevel.calendar.verticalcalendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.calendar.bean.DayInfo
import com.jallalia.module.im.widget.calendar.bean.MonthInfo
import com.jallalia.module.im.widget.calendar.util.DayManager
import com.jallalia.module.im.widget.calendar.util.dp2px
import java.text.NumberFormat
import java.util.Calendar

/**
 * Description:自定义日历视图
 *
 */
class MonthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * 一周7天
     */
    private val DAYS_IN_WEEK = 7

    /**
     * 月份最多6个周
     */
    private val MAX_WEEKS_IN_MONTH = 6

    /**
     * Shared by setMonthParams and getDayAtLocation; touch handling moves its day-of-month, so the
     * year and month set in setMonthParams must stay in place.
     */
    private val calendar = Calendar.getInstance()

    /**
     * startDayInMonth and endDayInMonth hold the first and last curDay of the given days list, and
     * isValidDayOfMonth accepts only this inclusive range, so a list of days 15..31 rejects taps
     * on 1..14.
     */
    private var startDayInMonth = 1

    private var endDayInMonth = -1

    /**
     * Holds the one-based month from MonthInfo and is stored as month - 1 in Calendar.MONTH; an
     * out-of-range month keeps the previous value.
     */
    private var month: Int = 0
    private var year: Int = 0
    private var cellWidth: Int = 0

    private var cellHeight: Int = context.dp2px(37F)
    /**
     * The label band is monthHeight plus monthLabelMarginVertical above and below; the day grid
     * starts below it.
     */
    private var monthHeight: Int = context.dp2px(36F)
    private lateinit var mCurMonth: MonthInfo
    private var monthLabelPaddingLeft: Int = context.dp2px(16F)
    private var monthLabelMarginVertical: Int = context.dp2px(4F)

    /**
     * 当月1号时星期几
     */
    private var dayOfWeekStart: Int = 0


    /**
     * Set only in onLayout; while it is zero every touch fails the x range check, so the division
     * by it is never reached.
     */
    private var paddedWidth: Int = 0

    private var paddedHeight: Int = 0


    private val mDayPaint = TextPaint()
    private val mTodayPaint = TextPaint()
    private val mStatePaint = Paint()
    private val mMonthPaint = TextPaint()
    private val mLinePaint = Paint()

    private val dayFormatter: NumberFormat

    private var weekStart: Int = 0

    private var onDayClickListener: OnDayClickListener? = null

    init {
        calendar.firstDayOfWeek = Calendar.SUNDAY
        dayFormatter = NumberFormat
            .getIntegerInstance(context.resources.configuration.locale)

        //绘制月份文本
        mMonthPaint.isAntiAlias = true
        mMonthPaint.textSize = context.dp2px(14F).toFloat()
        mMonthPaint.textAlign = Paint.Align.LEFT
        mMonthPaint.color = resources.getColor(R.color.theme_sub_text_color)


        mDayPaint.isAntiAlias = true
        mDayPaint.color = resources.getColor(R.color.gray_dbdbdd)
        mDayPaint.textSize = context.dp2px(14F).toFloat()
        mDayPaint.textAlign = Paint.Align.CENTER

        mTodayPaint.isAntiAlias = true
        mTodayPaint.color = resources.getColor(R.color.theme_text_color)
        mTodayPaint.textSize = context.dp2px(10F).toFloat()
        mTodayPaint.textAlign = Paint.Align.CENTER

        mStatePaint.isAntiAlias = true
        mStatePaint.color = resources.getColor(R.color.theme_btn_color)


        mLinePaint.isAntiAlias = true
        mLinePaint.color = resources.getColor(R.color.white)
    }

    /**
     * Rounds the touch point to the nearest pixel and returns true for every event so the view
     * keeps the gesture and receives ACTION_UP, the only action that selects a day.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX: Int = (event.x + 0.5f).toInt()
        val touchY: Int = (event.y + 0.5f).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                val day = getDayAtLocation(touchX, touchY)
                onDayClicked(day)
            }
        }
        return true
    }

    /**
     * 触摸的位置
     */
    private fun getDayAtLocation(x: Int, y: Int): Int {
        // Maps a point to a day number, or -1 outside the grid. For example, paddedWidth 700 and x
        // offset 250 give column 1750 / 700 = 2; with offset 3 and startDay 1, row 1 gives 2 - 3 +
        // 1 + 7 = 7.
        val xPadding: Int = paddingLeft
        //如果x超出我们日历视图的范围，则为无效天(-1)
        if (xPadding > x || x >= xPadding + paddedWidth) {
            return -1
        }
        val yDay = monthHeight + 2 * monthLabelMarginVertical
        val yPadding: Int = paddingTop
        //如果y超出我们日历视图的范围，则为无效天(-1)
        if (yPadding + yDay > y || y >= paddedHeight + yPadding) {
            return -1
        }
        // Rows are counted from just below the month label band of monthHeight and its two margins.
        val row = (y - (yPadding + yDay)) / cellHeight
        val column = ((x - xPadding) * DAYS_IN_WEEK / paddedWidth)

        //获取当月1号星期几
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        dayOfWeekStart = calendar.get(Calendar.DAY_OF_WEEK)
        var day = (column - findDayOffset()) + 1
        day += row * DAYS_IN_WEEK
        // The offset is recomputed from the weekday of startDay; the day found from the 1st is
        // kept only when startDay is 1, where both offsets are the same.
        calendar[Calendar.DAY_OF_MONTH] = mCurMonth.startDay
        dayOfWeekStart = calendar.get(Calendar.DAY_OF_WEEK)
        day = if (mCurMonth.startDay == 1) {
            day
        } else{
            mCurMonth.startDay + (column - findDayOffset()) + row * DAYS_IN_WEEK
        }
        LogUtil.d("monthView: $row , $column , ${row * DAYS_IN_WEEK + column} , $day")

        // Cells before the first listed day or after the last one resolve to -1.
        return if (isValidDayOfMonth(day)) {
            day
        } else {
            -1
        }

    }

    // 点击了某一天的执行点击事件，不是本月不执行点击事件
    private fun onDayClicked(day: Int): Boolean {
        // A -1 day returns false; otherwise the result is true even when no listener is set or the
        // day has no conversation and nothing happens.
        if (!isValidDayOfMonth(day)) {
            return false
        }
        this.onDayClickListener?.apply {
            val dayInfo = mCurMonth.days.first {
                it.curDay == day
            }
            if (dayInfo.hasConversation) {
                onDayClick(this@MonthView, dayInfo)
                DayManager.mSelectedDay = dayInfo
                //只会存储一个选中的天数
                if (DayManager.mTempMonthView != this@MonthView) {
                    DayManager.mTempMonthView?.invalidate()
                }
                invalidate()
                DayManager.mTempMonthView = this@MonthView
            }
        }
        return true
    }

    /**
     * Must be called before the view is measured. weekStart outside SUNDAY..SATURDAY falls back to
     * calendar.firstDayOfWeek, which init sets to SUNDAY; requestLayout runs because the row
     * count, and so the height, can change.
     */
    fun setMonthParams(
        monthInfo: MonthInfo,
        _weekStart: Int = Calendar.SUNDAY
    ) {
        // monthInfo.month is one-based, so 1..12 passes the zero-based check after subtracting
        // one.
        if (isValidMonth(monthInfo.month - 1)) {
            month = monthInfo.month
        }
        year = monthInfo.year
        mCurMonth = monthInfo
        // The days list must not be empty, or indexing and last() throw.
        startDayInMonth = monthInfo.days[0].curDay
        endDayInMonth = monthInfo.days.last().curDay
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.DAY_OF_MONTH] = mCurMonth.startDay
        dayOfWeekStart = calendar.get(Calendar.DAY_OF_WEEK)
        weekStart = if (isValidDayOfWeek(_weekStart)) {
            _weekStart
        } else {
            calendar.firstDayOfWeek
        }
        requestLayout()
    }


    /**
     * Height is rows times cellHeight plus the label band and vertical padding, then clamped by
     * resolveSize to the parent's height spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        cellWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight) / DAYS_IN_WEEK
        val totalHeight =
            cellHeight * calRowCount() + monthHeight + 2 * monthLabelMarginVertical + paddingTop + paddingBottom
        val height = View.resolveSize(totalHeight, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, height)
    }

    /**
     * Walks the days from the start offset and adds a row at each wrap past column 6, except after
     * the last day. With offset 3 and 31 days, wraps after days 4, 11, 18 and 25 give 5 rows.
     */
    private fun calRowCount(): Int {
        var rowCount = 1
        var col = findDayOffset()
        mCurMonth.days.forEach {
            col++
            if (col == DAYS_IN_WEEK) {
                col = 0
                if (it != mCurMonth.days.last()) {
                    rowCount++
                }
            }
        }
        // The month matching DayManager.mCurrentDay's year and month always reserves
        // MAX_WEEKS_IN_MONTH + 1 = 7 rows, whatever its layout.
        if (mCurMonth.year == DayManager.mCurrentDay.year) {
            if (mCurMonth.month == DayManager.mCurrentDay.month) {
                rowCount = MAX_WEEKS_IN_MONTH + 1
            }
        }
        return rowCount
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w: Int = right - left
        val h: Int = bottom - top
        val paddedRight: Int = w - paddingRight
        val paddedBottom: Int = h - paddingBottom
        val paddedWidth: Int = paddedRight - paddingLeft
        val paddedHeight: Int = paddedBottom - paddingTop
        // cellWidth and the padded size used by touch bounds are updated only when the padded area
        // changes.
        if (paddedWidth != this.paddedWidth || paddedHeight != this.paddedHeight) {
            this.paddedWidth = paddedWidth
            this.paddedHeight = paddedHeight
            cellWidth = paddedWidth / DAYS_IN_WEEK
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawMonth(canvas)
        drawDays(canvas)
    }


    private fun drawMonth(canvas: Canvas) {
        // The label baseline sits at half of monthHeight plus one margin, and the rule below it is
        // half the text height and one more margin lower, across the full width.
        canvas.drawText(
            "${mCurMonth.year} - ${mCurMonth.month}",
            monthLabelPaddingLeft.toFloat(),
            monthHeight / 2.0f + monthLabelMarginVertical,
            mMonthPaint
        )
        canvas.drawLine(
            0f,
            monthHeight / 2.0f + monthLabelMarginVertical + (mMonthPaint.fontMetrics.descent - mMonthPaint.fontMetrics.ascent) / 2.0f + monthLabelMarginVertical,
            width.toFloat(),
            monthHeight / 2.0f + monthLabelMarginVertical + (mMonthPaint.fontMetrics.descent - mMonthPaint.fontMetrics.ascent) / 2.0f + monthLabelMarginVertical,
            mLinePaint
        )
    }

    /**
     * 绘制每一天
     */
    private fun drawDays(canvas: Canvas) {
        // The shared day paint changes color on each cell, so its color is set before each
        // drawText. The first row's center is the label band plus half a cell, and centerOffset
        // moves the baseline so digits center on dateY.
        val paint = mDayPaint
        val cellWidth = this.cellWidth
        var col = findDayOffset()
        var dateY = (monthHeight + monthLabelMarginVertical * 2f + cellHeight / 2.0f).toInt()
        // 文字垂直居中的偏移量
        val centerOffset: Float = (paint.ascent() + paint.descent()) / 2.0f
        mCurMonth.days.forEach { day ->
            val dateX = cellWidth * col + (cellWidth / 2)
            // 画出选中的天的圆形背景
            if (isSelectedDay(day)) {
                // A selected day draws white digits over a circle with a radius of textSize in the
                // state color; other days are dark if they have a conversation and gray otherwise.
                paint.color = resources.getColor(R.color.white)
                canvas.drawCircle(dateX.toFloat(), dateY.toFloat(), paint.textSize.toFloat(), mStatePaint)
            } else {
                if (day.hasConversation) {
                    paint.color = resources.getColor(R.color.theme_text_color)
                } else {
                    paint.color = resources.getColor(R.color.gray_dbdbdd)
                }
            }
            canvas.drawText(
                day.curDay.toString(),
                dateX.toFloat(),
                dateY - centerOffset,
                paint
            )

            // The today label sits 1.5 text sizes below the number. When today is selected it
            // takes the state color, because the number is white; otherwise it matches the number.
            if (isCurrentDay(day)) {
                if (isSelectedDay(day)) {
                    mTodayPaint.color = mStatePaint.color
                    canvas.drawText(
                        context.getString(R.string.im_today),
                        dateX.toFloat(),
                        (dateY + paint.textSize * 1.5f) - centerOffset,
                        mTodayPaint
                    )
                } else {
                    mTodayPaint.color = paint.color
                    canvas.drawText(
                        context.getString(R.string.im_today),
                        dateX.toFloat(),
                        (dateY + paint.textSize * 1.5f) - centerOffset,
                        mTodayPaint
                    )
                }
            }

            // After column 6 the walk wraps to column 0 and moves down one cellHeight, the same
            // wrap calRowCount counts.
            col++
            if (col == DAYS_IN_WEEK) {
                col = 0
                dateY += cellHeight
            }
        }
    }

    /*
    * 计算当月首日在一周中的偏移
    */
    private fun findDayOffset(): Int {
        // Returns 0..6, the column of dayOfWeekStart. For example, a Sunday (1) with Monday (2) as
        // week start gives -1 + 7 = 6, the last column.
        val offset = dayOfWeekStart - weekStart
        return if (dayOfWeekStart < weekStart) {
            offset + DAYS_IN_WEEK
        } else {
            offset
        }
    }

    fun setOnDayClickListener(listener: OnDayClickListener?) {
        this.onDayClickListener = listener
    }

    /**
     * Returns the one-based month from the last setMonthParams call, or 0 before it.
     */
    fun getMonth(): Int {
        return month
    }


    // 判断这一天是否在今天之前
    private fun dayBeforeToday(dayOfMonth: Int): Boolean {
        val today = Calendar.getInstance()
        if (year == today.get(Calendar.YEAR)) {
            val day = Calendar.getInstance()
            day.let {
                it.set(Calendar.YEAR, year)
                it.set(Calendar.MONTH, month)
                it.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }
            val dayOfYear = today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR)
            return dayOfYear > 0
        } else if (year < today.get(Calendar.YEAR)) {
            return true
        }
        return false
    }

    // 判断这一天有没有被包含在现在的月份里面
    private fun isValidDayOfMonth(day: Int): Boolean {
        return startDayInMonth <= day && day <= endDayInMonth
    }

    private fun getDaysInMonth(month: Int, year: Int): Int {
        return when (month) {
            Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.JULY, Calendar.AUGUST, Calendar.OCTOBER, Calendar.DECEMBER -> 31
            Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER -> 30
            Calendar.FEBRUARY -> if (year % 4 == 0) 29 else 28
            else -> throw IllegalArgumentException("Invalid Month")
        }
    }

    private fun isSelectedDay(day: DayInfo): Boolean {
        // Compares with DayManager's shared selection using DayInfo equality, so a match can hold
        // in more than one MonthView.
        return day == DayManager.mSelectedDay
    }

    private fun isCurrentDay(day: DayInfo): Boolean {
        return day == DayManager.mCurrentDay
    }

    private fun isValidDayOfWeek(day: Int): Boolean {
        // Accepts Calendar weekday constants 1..7.
        return day >= Calendar.SUNDAY && day <= Calendar.SATURDAY
    }

    private fun isValidMonth(month: Int): Boolean {
        // Takes a zero-based Calendar month, 0..11.
        return month >= Calendar.JANUARY && month <= Calendar.DECEMBER
    }

    /**
     * Called only for days whose hasConversation is true, before the day becomes the shared
     * selection.
     */
    interface OnDayClickListener {
        fun onDayClick(view: MonthView, day: DayInfo)
    }
}
