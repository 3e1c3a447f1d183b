/*
 * Shows a vertically scrolling list of months. Construction inflates the layout, sets up the
 * weekday header and gives the RecyclerView a vertical LinearLayoutManager. setCalendarParams must
 * be called afterwards to choose the data order and layout direction and to attach a
 * CalendarAdapter. That adapter binds one MonthView per month and forwards its day clicks to the
 * caller's listener.
 */
package com.jallalia.module.im.widget.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratevel.calendar.verticalcalendar.view.DayOfWeekView
import com.dratevel.calendar.verticalcalendar.view.MonthView
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.calendar.bean.DayInfo
import com.jallalia.module.im.widget.calendar.bean.MonthInfo

class VerticalCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var dateMonth: List<MonthInfo>

    init {
        initView(context)
    }

    private fun initView(context: Context) {

        LayoutInflater.from(context).inflate(R.layout.layout_calendar_view, this, true)

        findViewById<DayOfWeekView>(R.id.mHeaderDayOfWeek).apply {
            setParams()
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {

        val mRvCalendar = findViewById<RecyclerView>(R.id.mRvCalendar)
        // The layout starts reversed, but setCalendarParams overwrites reverseLayout every time it
        // runs.
        val llm = LinearLayoutManager(mRvCalendar.context, LinearLayoutManager.VERTICAL, true) // Reverse the layout
        mRvCalendar.layoutManager = llm
    }


    fun setCalendarParams(monthArrange: MutableList<MonthInfo>, onDayClickListener: MonthView.OnDayClickListener) {

        val rvCatVertical: RecyclerView = findViewById<RecyclerView>(R.id.mRvCalendar)
        val layoutManager = rvCatVertical.layoutManager as LinearLayoutManager

        /*由于使用了反向布局,所以需要对数据进行反转显示;固:先进行一次反转,反转之后再去设置*/
        if (monthArrange.size > 3) {
            // The list and the layout are both reversed when there are more than three months, or
            // exactly three with a first month of over 28 days. Months then keep their
            // top-to-bottom order while the list is laid out from the bottom, starting at the last
            // month. For example, three months whose first month has 28 days keep normal order.
            dateMonth = monthArrange.reversed()
            layoutManager.reverseLayout = true
        } else if (monthArrange.size == 3 && monthArrange[0].days.size > 28) {
            dateMonth = monthArrange.reversed()
            layoutManager.reverseLayout = true
        } else {
            dateMonth = monthArrange
            layoutManager.reverseLayout = false
        }
        // A new adapter is created on every call, replacing the previous one.
        rvCatVertical.adapter = CalendarAdapter(dateMonth, onDayClickListener)

    }

    class CalendarAdapter(val months: List<MonthInfo>, var onDayClickListener: MonthView.OnDayClickListener) : RecyclerView.Adapter<ViewHolder>() {

        private val mDayClickListener = object : MonthView.OnDayClickListener {
            override fun onDayClick(view: MonthView, day: DayInfo) {
                // The current listener is read on each click, so reassigning onDayClickListener
                // also affects views that are already bound.
                this@CalendarAdapter.onDayClickListener?.onDayClick(view, day)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // The item layout's root must be a MonthView, otherwise this cast throws
            // ClassCastException.
            val root = LayoutInflater.from(parent.context).inflate(R.layout.item_single_month, parent, false) as MonthView
            return ViewHolder(root)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.root.setMonthParams(months[position])

            if (onDayClickListener != null) {
                holder.root.setOnDayClickListener(mDayClickListener)
            }
        }

        override fun getItemCount(): Int {
            return months.size
        }
    }

    class ViewHolder(val root: MonthView) : RecyclerView.ViewHolder(root)
}
