/*
 * Keeps process-wide calendar state in a companion object: the current day, the selected day and a
 * MonthView reference, all reassignable.
 */
package com.jallalia.module.im.widget.calendar.util

import com.dratevel.calendar.verticalcalendar.view.MonthView
import com.jallalia.module.im.widget.calendar.bean.DayInfo

import java.util.Calendar

internal class DayManager {
    companion object {
        var mTempMonthView: MonthView? = null
        var mCurrentDay: DayInfo = curDayInfo()
        var mSelectedDay: DayInfo = curDayInfo()
        fun curDayInfo(): DayInfo {
            val rightNow = Calendar.getInstance()
            // Calendar months are 0-based, hence the +1. Each call builds a new selected instance,
            // so both fields start equal but distinct.
            return DayInfo(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH) + 1, rightNow.get(Calendar.DAY_OF_MONTH), selected = true)
        }
    }

}
