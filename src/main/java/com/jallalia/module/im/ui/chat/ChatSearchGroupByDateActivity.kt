/*
 * Shows a vertical calendar for one group conversation, running from the month of the first date
 * in the stored message-date list up to today, and opens the chat at the day the user taps.
 * initEventAndData sets the shared DayManager selection to today, reads the group id, gets the
 * date strings that have messages and falls back to today when there are none. createMonthInfo
 * walks forward one month at a time from that first date, and createDayInfo fills each month and
 * flags the days that have messages. onDestroy clears the month view reference held in DayManager.
 */
package com.jallalia.module.im.ui.chat

import android.content.Intent

import com.dratevel.calendar.verticalcalendar.view.MonthView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.calendar.bean.DayInfo
import com.jallalia.module.im.widget.calendar.bean.MonthInfo
import com.jallalia.module.im.widget.calendar.util.DayManager
import com.jallalia.module.im.widget.calendar.util.convertToDayInfo
import com.jallalia.module.im.widget.calendar.util.getDaysInMonth
import com.jallalia.module.im.widget.calendar.view.VerticalCalendarView

import java.util.ArrayList
import java.util.Calendar

/***
 *@Desc：按日期查看聊天信息
 */
class ChatSearchGroupByDateActivity : BaseActivity() {
    private var mGroupId = 0L
    private val mToday = DayManager.curDayInfo()

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_search_group_by_date
    }

    override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionBar>(R.id.cusActionBar).back.setOnClickListener {
            finish()
        }
    }

    override fun initEventAndData() {
        // The selected day is reset to today before the calendar is built, since DayManager holds
        // shared state.
        DayManager.mSelectedDay = mToday

        // The id extra is cast to Long, so it must have been stored as a Long.
        mGroupId = intent.getExtraId() as Long

        val selectDayInfoByConversion = IMManagerExt.getInstance().messageManager.selectChatIdWithTimeByHavMsg(
            mGroupId,
            IMConversationType.Group
        )
        LogUtil.d("==========" + JsonUtils.toJsonData(mToday))

        // With no message dates the list holds only today as "year-month-day", so the calendar
        // shows just today.
        val selectDayByGroupList = if (selectDayInfoByConversion.isEmpty()) {
            listOf("${mToday.year}-${mToday.month}-${mToday.curDay}")
        } else {
            selectDayInfoByConversion
        }

        findViewById<VerticalCalendarView>(R.id.mVerticalCalendar).setCalendarParams(
            createMonthInfo(selectDayByGroupList),
            object : MonthView.OnDayClickListener {
                override fun onDayClick(view: MonthView, day: DayInfo) {
                    // Parts are not zero-padded, e.g. "2019-9-3"; appending " 00:00:00" lets
                    // TimeUtils.string2Millis turn it into that day's start time, which is passed
                    // as the extra value.
                    val dayTime = "${day.year}-${day.month}-${day.curDay}"
                    LogUtil.d(dayTime)
                    val intent = Intent(mActivity, ChatActivity::class.java)
                    intent.setExtraId(mGroupId)
                    intent.setExtraType(IMConversationType.Group)
                    intent.setExtraValue(TimeUtils.string2Millis("$dayTime 00:00:00"))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        )
    }

    /**
     * 创建固定的示例月份数据
     */
    private fun createMonthInfo(): List<MonthInfo> {
        // Builds fixed months in descending order: September 2019 days 1 to 3, months 8 down to 6
        // each with days 1 to 31, then May days 4 to 31.
        val list = ArrayList<MonthInfo>()
        var days = ArrayList<DayInfo>()
        for (i in 1..3) {
            days.add(DayInfo(2019, 9, i))
        }
        list.add(MonthInfo(2019, 9, days = days))

        for (i in 8 downTo 6) {
            val days = ArrayList<DayInfo>()
            for (j in 1..31) {
                days.add(DayInfo(2019, i, j))
            }
            list.add(MonthInfo(2019, i, days = days))
        }

        days = ArrayList()
        for (i in 4..31) {
            days.add(DayInfo(2019, 5, i))
        }
        list.add(MonthInfo(2019, 5, days = days))
        return list
    }

    /**
     * selectedDayString 真实数据 转换成 DayInfo
     */
    private fun createMonthInfo(
        selectedDayString: List<String>
    ): MutableList<MonthInfo> {
        val list = ArrayList<MonthInfo>()
        // If the first string does not parse, the starting year and month fall back to today's.
        val selectedDayInfoFirst = selectedDayString.first().convertToDayInfo()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, selectedDayInfoFirst?.year ?: mToday.year)
        calendar.set(Calendar.MONTH, (selectedDayInfoFirst?.month ?: mToday.month) - 1)
        // Pinning the day to 1 keeps the calendar on the chosen month and makes each later step
        // land on the first of a month.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        var idx = 0
        var tempMonth: MonthInfo? = null
        var isLastMonth = false
        // One pass per month until the current month has been built; e.g. first date 2019-9-3 and
        // today 2019-11-15 give Sep 3–30, Oct 1–31 and Nov 1–15.
        while (!isLastMonth) {
            val tempYear = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val newTempMonth = MonthInfo(tempYear, month)
            // Only the first pass of this loop builds the month; after that tempMonth equals
            // newTempMonth and every later item is skipped, so each month is added once.
            for (item in selectedDayString) {
                if (isSameMonth(tempMonth, newTempMonth)) {
                    continue
                }
                // tempMonth is null only for the first month built, which is the one marked
                // firstMonthOfYear.
                tempMonth?.run {
                } ?: let {
                    newTempMonth.firstMonthOfYear = true
                }
                // 起始月份始终以第一条有消息的日期为准
                val selectedDayInfo = selectedDayInfoFirst
                var startDay: Int
                var endDay: Int
                // The starting month begins at the first date's day, the current month ends at
                // today, and any other month is complete.
                when {
                    isSameMonth(newTempMonth, selectedDayInfo!!) && isCurrentMonth(newTempMonth) -> {
                        startDay = selectedDayInfo.curDay
                        newTempMonth.startDay = startDay
                        endDay = mToday.curDay
                        isLastMonth = true
                    }
                    isSameMonth(newTempMonth, selectedDayInfo) -> {
                        startDay = selectedDayInfo.curDay
                        newTempMonth.startDay = startDay
                        endDay = newTempMonth.getDaysInMonth()
                    }
                    isCurrentMonth(newTempMonth) -> {
                        startDay = 1
                        endDay = mToday.curDay
                        isLastMonth = true
                    }
                    else -> {
                        startDay = 1
                        endDay = newTempMonth.getDaysInMonth()
                    }
                }

                createDayInfo(startDay, endDay, newTempMonth, selectedDayString)
                list.add(newTempMonth)
                tempMonth = newTempMonth

            }
            LogUtil.d("$idx ， ${newTempMonth.year} , ${newTempMonth.month} , $isLastMonth")
            // Calendar months are zero-based, so 11 is December, which moves on to January of the
            // next year.
            if (calendar[Calendar.MONTH] == 11) {
                calendar.add(Calendar.YEAR, 1)
                calendar[Calendar.MONTH] = 0
            } else {
                calendar.add(Calendar.MONTH, 1)
            }
            idx++
        }
        return list
    }

    /**
     * 写入天数数据
     */
    private fun createDayInfo(
        startDay: Int,
        endDay: Int,
        newTempMonth: MonthInfo,
        selectedDayString: List<String>
    ) {
        val days = ArrayList<DayInfo>()
        // When startDay is after endDay the month gets an empty day list.
        if (startDay <= endDay) {
            for (i in startDay..endDay) {
                val dayInfo = DayInfo(newTempMonth.year, newTempMonth.month, i)
                // Every date string is parsed again for each day, and the day is flagged when it
                // equals any parsed date.
                for (item in selectedDayString) {
                    val selectedDayInfo = item.convertToDayInfo()
                    if (selectedDayInfo == dayInfo) {
                        dayInfo.hasConversation = true
                    }
                }
                days.add(dayInfo)
            }
        }
        newTempMonth.days = days
    }

    /**
     * 判断是否为当前月份
     */
    private fun isCurrentMonth(tempMonth: MonthInfo): Boolean {
        // This reads the current day afresh rather than using mToday.
        val dayInfo = DayManager.curDayInfo()
        return (tempMonth.year == dayInfo.year && tempMonth.month == dayInfo.month)
    }

    /**
     * 判断是否为同一月份
     */
    private fun isSameMonth(tempMonth: MonthInfo?, month: MonthInfo): Boolean {
        // A null previous month never counts as the same month, so the first month is always
        // built.
        tempMonth ?: let { return false }
        return (tempMonth.year == month.year && tempMonth.month == month.month)
    }

    /**
     * 判断是否为同一月份
     */
    private fun isSameMonth(tempMonth: MonthInfo?, month: DayInfo): Boolean {
        tempMonth ?: let { return false }
        return (tempMonth.year == month.year && tempMonth.month == month.month)
    }

    override fun onDestroy() {
        super.onDestroy()
        DayManager.mTempMonthView = null
    }

}
