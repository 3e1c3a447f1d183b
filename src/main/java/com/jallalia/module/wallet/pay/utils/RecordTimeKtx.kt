/*
 * Turns a millisecond timestamp into a display string. A time less than a minute old, or in the
 * future, gets a fixed label. A time from an earlier calendar year gets the full year pattern. A
 * time on the same local day gets the today pattern, and anything else gets the month-day pattern.
 * Same-day is decided by comparing midnights from getStartTimeOfDay in the default time zone.
 */
package com.jallalia.module.wallet.pay.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

fun formatRecordTime(time: Long): String {
    val now = System.currentTimeMillis()
    val dayMillis = now - time
    // A negative difference means the record time is ahead of the device clock. That case gets the
    // same label as anything under 60000 ms old.
    if (dayMillis < 0 || dayMillis < TimeUnit.MINUTES.toMillis(1)) return "刚刚"
    val nowCalender = Calendar.getInstance()
    nowCalender.time = Date(now)
    val timeCalendar = Calendar.getInstance()
    timeCalendar.time = Date(time)
    // Only the year fields are compared, so a record from late on the last day of the previous
    // year still gets the full year pattern.
    val dateFormat = if ((nowCalender[Calendar.YEAR] - timeCalendar[Calendar.YEAR]) >= 1) {
        TIME_FORMAT_PRIVATE_YEAR
    } else {
        val nowStartTime = getStartTimeOfDay(now, TimeZone.getDefault())
        val timeStartTime = getStartTimeOfDay(time, TimeZone.getDefault())
        // Subtracting midnights gives whole days in hours, so the same day gives 0 and yesterday
        // gives 24. A daylight-saving day gives 23 or 25, which is still nonzero.
        val hoursBetween = ((nowStartTime - timeStartTime) / TimeUnit.HOURS.toMillis(1)).toInt()
        if (hoursBetween == 0) TIME_FORMAT_PRIVATE_TODAY else TIME_FORMAT_PRIVATE_MONTH
    }
    return SimpleDateFormat(dateFormat, Locale.getDefault()).format(timeCalendar.time)
}

private const val TIME_FORMAT_PRIVATE_YEAR = "yyyy-MM-dd HH:mm"
private const val TIME_FORMAT_PRIVATE_MONTH = "MM-dd HH:mm"
private const val TIME_FORMAT_PRIVATE_TODAY = "今天 HH:mm"

/**
 * Zeroes hour, minute, second and millisecond in the given zone. A null zone falls back to GMT+8,
 * but both callers here pass the default zone.
 */
private fun getStartTimeOfDay(now: Long, tz: TimeZone? = null): Long {
    val calendar = Calendar.getInstance(tz ?: TimeZone.getTimeZone("GMT+8"))
    calendar.timeInMillis = now
    calendar[Calendar.HOUR_OF_DAY] = 0//当天时
    calendar[Calendar.MINUTE] = 0//分
    calendar[Calendar.SECOND] = 0//秒
    calendar[Calendar.MILLISECOND] = 0//毫秒
    return calendar.timeInMillis
}
