/*
 * Holds one calendar month with its day list, start day and first-month-of-year flag.
 */
package com.jallalia.module.im.widget.calendar.bean

data class MonthInfo(val year: Int,
                     val month: Int,
                     var startDay: Int = 1,
                     var days: List<DayInfo> = arrayListOf(),
                     var firstMonthOfYear:Boolean = false)
