/*
 * Provides extension helpers for the calendar: dp-to-pixel rounding, the day count of a month
 * numbered 1 to 12, and parsing "year-month-day" text into a DayInfo.
 */
package com.jallalia.module.im.widget.calendar.util

import android.content.Context

import com.jallalia.module.im.widget.calendar.bean.DayInfo
import com.jallalia.module.im.widget.calendar.bean.MonthInfo

import java.util.Calendar

/**
 * dp 单位转换
 * @param dpValue dp
 * @return pixes
 */
fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5
    // + 0.5 = 5.
    return (dpValue * scale + 0.5f).toInt()
}

fun MonthInfo.getDaysInMonth(): Int {
    // The month here is 1-based, so one is subtracted to match the 0-based Calendar constants, and
    // values outside 1 to 12 throw. February follows the leap rule, so 2000 gives 29 and 1900
    // gives 28.
    return when (this.month - 1) {
        Calendar.JANUARY,
        Calendar.MARCH,
        Calendar.MAY,
        Calendar.JULY,
        Calendar.AUGUST,
        Calendar.OCTOBER,
        Calendar.DECEMBER -> 31
        Calendar.FEBRUARY -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
        Calendar.APRIL,
        Calendar.JUNE,
        Calendar.NOVEMBER,
        Calendar.SEPTEMBER -> 30
        else -> throw IllegalArgumentException("Invalid Month")
    }
}

fun String.convertToDayInfo(): DayInfo? {
    val ly = this.split("-")
    if (ly.size != 3) {
        return null
    }
    // Only the number of parts is checked, so a non-numeric part makes toInt throw
    // NumberFormatException.
    val year = ly[0].toInt()
    val month = ly[1].toInt()
    val day = ly[2].toInt()
    return DayInfo(year, month, day)

}
