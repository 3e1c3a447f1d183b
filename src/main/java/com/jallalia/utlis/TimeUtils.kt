package com.jallalia.utlis

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time formatting for the app, and the server clock: recordServerMillis keeps the offset between
 * the server's time and the device clock, and getServerMillis applies it.
 */
object TimeUtils {

    /** Offset of the server clock against the device clock, in ms. */
    @Volatile
    private var serverOffset = 0L

    private var localeProvider: ILocaleProvider? = null

    // Formats are created on each read: SimpleDateFormat is not thread safe.
    val DEFAULT_FORMAT: DateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val DEFAULT_FORMAT2: DateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    val DEFAULT_FORMAT_MD: DateFormat get() = SimpleDateFormat("MM月dd日", Locale.getDefault())
    val DEFAULT_FORMAT_US_MD: DateFormat get() = SimpleDateFormat("MMM dd", Locale.US)
    val DEFAULT_FORMAT_MOUTH2: DateFormat get() = SimpleDateFormat("MM月", Locale.getDefault())
    val DEFAULT_FORMAT_US_MOUTH: DateFormat get() = SimpleDateFormat("MMM", Locale.US)
    val DEFAULT_FORMAT_DAY2: DateFormat get() = SimpleDateFormat("dd", Locale.getDefault())
    val LOCALE_FORMAT_DAY: DateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val LOCALE_FORMAT_MOUTH: DateFormat get() = SimpleDateFormat("yyyy-MM", Locale.getDefault())
    /** Minutes and seconds of a duration in ms. */
    val LOCALE_FORMAT_HM: DateFormat
        get() = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("GMT") }
    val LOCALE_FORMAT_CH: DateFormat get() = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault())
    val LOCALE_FORMAT_CH_HM: DateFormat get() = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
    val LOCALE_FORMAT_CH_HM_NOYEAR: DateFormat get() = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
    val LOCALE_FORMAT_CH_NO_HM: DateFormat get() = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    val LOCALE_FORMAT_CH_NO_DHM: DateFormat get() = SimpleDateFormat("yyyy年MM月", Locale.getDefault())

    @JvmStatic
    fun setLocaleProvider(provider: ILocaleProvider) {
        localeProvider = provider
    }

    /** The provider set at start; before that, the device locale. */
    @JvmStatic
    fun getLocaleProvider(): ILocaleProvider = localeProvider ?: object : ILocaleProvider() {
        override val appLocale: Locale get() = Locale.getDefault()
        override val language: String get() = Locale.getDefault().language
    }

    /** Records the server's "now" (ms, or s when it is below 1e11) as the app clock. */
    @JvmStatic
    fun recordServerMillis(serverNow: Long) {
        if (serverNow <= 0) return
        val ms = if (serverNow < 100_000_000_000L) serverNow * 1000 else serverNow
        serverOffset = ms - System.currentTimeMillis()
    }

    @JvmStatic
    fun getServerMillis(): Long = System.currentTimeMillis() + serverOffset

    @JvmStatic
    fun getNowMills(): Long = System.currentTimeMillis()

    @JvmStatic
    fun getNowString(): String = millis2String(getServerMillis())

    @JvmStatic
    fun getNowString(format: String): String = millis2String(getServerMillis(), format)

    @JvmStatic
    fun getNowString(format: DateFormat): String = millis2String(getServerMillis(), format)

    @JvmStatic
    fun millis2String(millis: Long): String = millis2String(millis, DEFAULT_FORMAT)

    @JvmStatic
    fun millis2String(millis: Long, pattern: String): String =
        millis2String(millis, SimpleDateFormat(pattern, Locale.getDefault()))

    @JvmStatic
    fun millis2String(millis: Long, format: DateFormat): String = format.format(Date(millis))

    @JvmStatic
    fun millis2String(millis: Int, format: DateFormat): String = millis2String(millis.toLong(), format)

    @JvmStatic
    fun millis2Date(millis: Long): Date = Date(millis)

    @JvmStatic
    fun date2String(date: Date?, format: DateFormat): String = if (date == null) "" else format.format(date)

    @JvmStatic
    fun string2Millis(time: String?): Long = string2Millis(time, DEFAULT_FORMAT)

    @JvmStatic
    fun string2Millis(time: String?, pattern: String): Long =
        string2Millis(time, SimpleDateFormat(pattern, Locale.getDefault()))

    /** -1 when the string does not parse. */
    @JvmStatic
    fun string2Millis(time: String?, format: DateFormat): Long = string2Date(time, format)?.time ?: -1

    @JvmStatic
    fun string2Date(time: String?): Date? = string2Date(time, DEFAULT_FORMAT)

    @JvmStatic
    fun string2Date(time: String?, format: DateFormat): Date? {
        if (time.isNullOrEmpty()) return null
        return try {
            format.parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    /** The day of a time, as the album groups compare it ("yyyy-MM-dd"). */
    @JvmStatic
    fun dateString(millis: Long): String = millis2String(millis, LOCALE_FORMAT_DAY)

    /** Today, in the form of dateString. */
    @JvmStatic
    fun dataNow(): String = dateString(getServerMillis())

    /** Yesterday, in the form of dateString. */
    @JvmStatic
    fun yesterday(): String = dateString(getServerMillis() - 86400000L)

    /** The year of a time, written into a pattern such as "%s年". */
    @JvmStatic
    fun getYearTime(millis: Long, pattern: String): String =
        String.format(pattern, millis2String(millis, "yyyy"))

    /**
     * Compares two times written in DEFAULT_FORMAT: 1 when the first is later, -1 when earlier,
     * 0 when equal or when either does not parse.
     */
    @JvmStatic
    fun compareDateString(date1: String?, date2: String?): Int {
        val d1 = string2Date(date1) ?: return 0
        val d2 = string2Date(date2) ?: return 0
        return d1.compareTo(d2)
    }

    /** Span between two times in the given unit (ms per unit), as Blankj's getTimeSpan. */
    @JvmStatic
    fun getTimeSpan(millis1: Long, millis2: Long, unit: Int): Long = (millis1 - millis2) / unit

    @JvmStatic
    fun getTimeSpanByNow(millis: Long, unit: Int): Long = getTimeSpan(getServerMillis(), millis, unit)

    /** A time moved by timeSpan units (ms per unit). */
    @JvmStatic
    fun getMillis(millis: Long, timeSpan: Long, unit: Int): Long = millis + timeSpan * unit

    @JvmStatic
    fun getFitTimeSpan(millis1: Long, millis2: Long, precision: Int): String =
        com.blankj.utilcode.util.TimeUtils.getFitTimeSpan(millis1, millis2, precision)

    /** The same for two "yyyy-MM-dd HH:mm:ss" times. */
    @JvmStatic
    fun getFitTimeSpan(time1: String, time2: String, precision: Int): String =
        com.blankj.utilcode.util.TimeUtils.getFitTimeSpan(time1, time2, precision)

    private fun calendar(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    private fun sameField(millis: Long, vararg fields: Int): Boolean {
        val c1 = calendar(millis)
        val c2 = calendar(getServerMillis())
        return fields.all { c1.get(it) == c2.get(it) }
    }

    @JvmStatic
    fun isToday(millis: Long): Boolean = sameField(millis, Calendar.YEAR, Calendar.DAY_OF_YEAR)

    @JvmStatic
    fun isThisYear(millis: Long): Boolean = sameField(millis, Calendar.YEAR)

    @JvmStatic
    fun isThisMonth(millis: Long): Boolean = sameField(millis, Calendar.YEAR, Calendar.MONTH)

    @JvmStatic
    fun isThisWeek(millis: Long): Boolean = weekStartDay(millis) == weekStartDay(getServerMillis())

    private fun weekStartDay(millis: Long): String = dateString(calendar(millis).apply {
        add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7))
    }.timeInMillis)

    private fun isYesterday(millis: Long): Boolean {
        val c1 = calendar(millis)
        val c2 = calendar(getServerMillis()).apply { add(Calendar.DAY_OF_YEAR, -1) }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /** Start (00:00) of the month a time falls in. */
    @JvmStatic
    fun getMonthStartTime(millis: Long): Long = calendar(millis).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Start of the month before the one a time falls in. */
    @JvmStatic
    fun getPreMonthStartTime(millis: Long): Long =
        calendar(getMonthStartTime(millis)).apply { add(Calendar.MONTH, -1) }.timeInMillis

    /** The last day (28..31) of the month a time falls in. */
    @JvmStatic
    fun getMonthEndDay(millis: Long): Int = calendar(millis).getActualMaximum(Calendar.DAY_OF_MONTH)

    /** Minutes and seconds of a length in seconds. */
    @JvmStatic
    fun getMinAndSecond(seconds: Int): IntArray = intArrayOf(seconds / 60, seconds % 60)

    @JvmStatic
    fun getMinAndSecond(seconds: Long): LongArray = longArrayOf(seconds / 60, seconds % 60)

    /** Hours, minutes and seconds of a length in seconds. */
    @JvmStatic
    fun getHourMinAndSecond(seconds: Long): LongArray = longArrayOf(seconds / 3600, seconds % 3600 / 60, seconds % 60)

    @JvmStatic
    fun getHourMinAndSecond(seconds: Int): IntArray = intArrayOf(seconds / 3600, seconds % 3600 / 60, seconds % 60)

    /** A call length in seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    @JvmStatic
    fun getTimeByDate(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    @JvmStatic
    fun getTimeByDate(seconds: Int): String = getTimeByDate(seconds.toLong())

    /**
     * The time shown over chat messages: the time of day for today, "yesterday" before it, the
     * date within this year and the full date before; withTime adds the time of day to the dates.
     */
    @JvmStatic
    fun getNewChatTime(millis: Long, withTime: Boolean): String {
        val hm = millis2String(millis, "HH:mm")
        val context = Utils.getContext()
        val day = when {
            isToday(millis) -> return hm
            isYesterday(millis) -> context.getString(R.string.utils_yesterday)
            isThisYear(millis) -> millis2String(millis, "MM-dd")
            else -> millis2String(millis, LOCALE_FORMAT_DAY)
        }
        return if (withTime) "$day $hm" else day
    }

    /** As getNewChatTime with the time of day, for today as "today". */
    @JvmStatic
    fun getFriendlyTimeSpanByToday(millis: Long): String =
        if (isToday(millis)) Utils.getContext().getString(R.string.utils_today) + " " + millis2String(millis, "HH:mm")
        else getNewChatTime(millis, true)

    /** A timer length in seconds (of self-destroying messages) as words: "30 seconds", "1 day". */
    @JvmStatic
    fun getDestroyStr(seconds: Long): String {
        val res = Utils.getContext().resources
        return when {
            seconds >= 86400 && seconds % 86400 == 0L -> res.getString(R.string.utils_time_day, seconds / 86400)
            seconds >= 3600 && seconds % 3600 == 0L -> res.getString(R.string.utils_time_hour, seconds / 3600)
            seconds >= 60 && seconds % 60 == 0L -> res.getString(R.string.utils_time_minute, seconds / 60)
            else -> res.getString(R.string.utils_time_second, seconds)
        }
    }

    @JvmStatic
    fun getDestroyStr(seconds: Int): String = getDestroyStr(seconds.toLong())

    /** The countdown of a self-destroying message, seconds left, as "mm:ss" or "ss". */
    @JvmStatic
    fun getDestroyDownStr(seconds: Int): String =
        if (seconds >= 60) String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) else "${seconds}s"

    @JvmStatic
    fun getDestroyDownStr(seconds: Long): String = getDestroyDownStr(seconds.toInt())

    private val RFC1123: DateFormat
        get() = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }

    /** HTTP date header form, e.g. "Sun, 06 Nov 1994 08:49:37 GMT". */
    @JvmStatic
    fun formatRfc1123Date(millis: Long): String = RFC1123.format(Date(millis))
}
