/*
 * Draws a single row of short weekday names, Sunday through Saturday, each centred in one of seven
 * equal columns across the padded width. Nothing is drawn until setParams has been called: it
 * styles the paint, fills the labels from the default locale's DateFormatSymbols and invalidates.
 * onMeasure fixes the height at 32dp plus vertical padding unless the parent's spec limits it, and
 * always takes the full offered width.
 */
package com.dratevel.calendar.verticalcalendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.calendar.util.dp2px
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * 星期标题: the seven weekday names above the month views, from Sunday as MonthView counts, one
 * column per day.
 */
class DayOfWeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val DAYS_IN_WEEK = 7
    private val mWeekPaint = TextPaint()
    private var mLabels: List<String> = emptyList()

    fun setParams() {
        mWeekPaint.isAntiAlias = true
        mWeekPaint.color = resources.getColor(R.color.theme_sub_text_color)
        mWeekPaint.textSize = context.dp2px(12F).toFloat()
        mWeekPaint.textAlign = Paint.Align.CENTER
        val names = DateFormatSymbols.getInstance().shortWeekdays
        // shortWeekdays is indexed by the Calendar constants 1 to 7 and leaves slot 0 unused, so
        // mapping SUNDAY..SATURDAY yields exactly seven labels.
        mLabels = (Calendar.SUNDAY..Calendar.SATURDAY).map { names[it] }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize(context.dp2px(32F) + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mLabels.isEmpty()) return
        // For example, 700px of width with no padding gives 100px cells, so label i is centred at
        // 100 * i + 50.
        val cellWidth = (width - paddingLeft - paddingRight) / DAYS_IN_WEEK.toFloat()
        // Ascent is negative, so subtracting the mean of descent and ascent puts the text's visual
        // middle on the view's vertical middle.
        val y = height / 2f - (mWeekPaint.descent() + mWeekPaint.ascent()) / 2
        mLabels.forEachIndexed { i, label ->
            canvas.drawText(label, paddingLeft + cellWidth * (i + 0.5f), y, mWeekPaint)
        }
    }
}
