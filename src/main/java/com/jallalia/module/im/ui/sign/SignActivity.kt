/*
 * Shows a month calendar that ticks signed-in days, a three-digit image counter of total sign-ins,
 * and a sign-in button. onCreate requests the current month's data, and initEventAndData wires the
 * views, the day binder and a scroll listener that requests data again for each month scrolled to.
 * Every successful getSignData response goes through loadSignedDates. That method replaces
 * signedDates, disables the button if today is signed, redraws the counter and refreshes the
 * calendar. A button tap posts the sign-in; on success it fetches the month again, animates the
 * counter one step up and may show a reward dialog.
 */
package com.jallalia.module.im.ui.sign

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.SignData
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.AddrApi
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import com.tencent.mars.xlog.Mloger
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

@Route(path = "/im/sign")
class SignActivity : BaseActivity() {
    // 中文注释：日历控件，用于显示签到日期
    private lateinit var calendarView: CalendarView

    // 中文注释：月份年份标题
    private lateinit var monthYearText: TextView

    // 中文注释：签到按钮
    private lateinit var signButton: Button

    // 中文注释：签到累计签到显示（百位）
    private lateinit var singCounterHundred: ImageView

    // 中文注释：签到累计签到显示（十位）
    private lateinit var singCounterTen: ImageView

    // 中文注释：签到累计签到显示（个位）
    private lateinit var singCounterOne: ImageView

    // 中文注释：返回按钮
    private lateinit var back: ImageView

    // 中文注释：今日日期，用于判断和签到
    private val today = LocalDate.now()

    // 中文注释：持有已成功签到的日期
    private val signedDates = mutableSetOf<LocalDate>()

    // 中文注释：累计签到天数
    private var totalSignCount = 0

    // 中文注释：签到按钮点击前的背景
    private var signButtonBackground: Drawable? = null
    override fun getContentViewId(): Int = R.layout.activity_sign

    override fun initEventAndData() {
        // Holds each cell's text and tick views, looked up once per cell; day is assigned on every
        // bind.
        class DayViewContainer(view: View) : ViewContainer(view) {
            lateinit var day: CalendarDay
            val textView: TextView = view.findViewById(R.id.calendarDayText)
            val tick: ImageView = view.findViewById(R.id.tick)
        }

        calendarView = findViewById(R.id.calendarView)
        monthYearText = findViewById(R.id.monthYearText)
        signButton = findViewById(R.id.signButton)
        singCounterHundred = findViewById(R.id.sign_counter_hundred)
        singCounterTen = findViewById(R.id.sign_counter_ten)
        singCounterOne = findViewById(R.id.sign_counter_one)
        back = findViewById(R.id.back)
        calendarView.dayBinder = object : MonthDayBinder<DayViewContainer> {
            // 中文注释：创建每个日期格子对应的DayViewContainer实例
            override fun create(view: View): DayViewContainer = DayViewContainer(view)

            // 中文注释：绑定数据到每个日期格子
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // Background and tick are reset before the checks below so a reused cell never
                // keeps a tick from the date it showed before.
                container.day = day
                val textView = container.textView
                val tick = container.tick
                textView.text = day.date.dayOfMonth.toString()
                textView.background = null
                tick.visibility = View.GONE
                // Only days of the displayed month can get a tick; leading and trailing days from
                // neighbouring months are drawn gray and never ticked.
                if (day.position == DayPosition.MonthDate) {
                    textView.setTextColor(Color.BLACK)
                    if (signedDates.contains(day.date)) {
                        // 已签到日期：显示特定背景并标记tick可见
                        textView.setBackgroundResource(R.drawable.tick)
                        tick.visibility = View.VISIBLE
                    } else {
                        textView.background = null
                        tick.visibility = View.GONE
                    }
                } else {
                    textView.setTextColor(Color.GRAY)
                    textView.background = null
                    container.view.setOnClickListener(null)
                }
            }
        }
        // 中文注释：日历滚动事件，更新年月标题和签到数据
        calendarView.monthScrollListener = {
            val formatter = DateTimeFormatter.ofPattern("MMM yyyy")
            monthYearText.text = it.yearMonth.format(formatter)
            getSignData(it.yearMonth.monthValue)
        }

        // 中文注释：设置日历可滚动月份范围
        val currentMonth = YearMonth.now()
        // The range covers 11 months ending at the current one, so the month numbers passed by the
        // scroll listener are distinct within it; only the month number, not the year, is sent.
        val startMonth = currentMonth.minusMonths(10)
        calendarView.setup(startMonth, currentMonth, DayOfWeek.SUNDAY)
        calendarView.scrollToMonth(currentMonth)

        // 中文注释：点击签到按钮
        signButton.setOnClickListener {
            // The old background is saved so the failure callback can restore it; disabling first
            // keeps repeated taps from sending more posts while one is pending.
            signButtonBackground = signButton.background
            signButton.setBackgroundResource(R.drawable.sign_button_after)
            signButton.isEnabled = false
            handleSignInAction(today)
        }

        back.setOnClickListener {
            finish()
        }
    }

    /**
     * 中文注释：处理签到动作（含UI更新和网络签到）
     */
    private fun handleSignInAction(dateToSign: LocalDate) {
        // The failure callback restores the button's saved background and enabled state; the
        // success callback refreshes the month and the counter.
        AddrApi.instance.postSignIn().subscribeRes({ errorCode, errMsg, _ ->
            ToastUtil.showLong("${getString(R.string.sign_in_fail)} [$errorCode] $errMsg")
            signButton.background = signButtonBackground
            signButton.isEnabled = true
        }, { data ->
            getSignData(dateToSign.month.value)
            ToastUtil.showLong(R.string.sign_in_success)
            updateCounterWithAnimation(totalSignCount)
            if (data.enableReward) {
                // Falls back to the generic success text when the server gives no hint text.
                val message = data.hintText ?: getString(R.string.sign_in_success)
                showSignSuccDialog(message, data.rewardAmount)
            }

        })
    }


    /**
     * 中文注释：根据0~9的数字获取对应图片资源id
     */
    private fun getDigitDrawableId(digit: Int): Int =
        when (digit) {
            // Callers pass a remainder mod 10, so only a negative count reaches else and shows
            // zero.
            0 -> R.drawable.num_0; 1 -> R.drawable.num_1; 2 -> R.drawable.num_2
            3 -> R.drawable.num_3; 4 -> R.drawable.num_4; 5 -> R.drawable.num_5
            6 -> R.drawable.num_6; 7 -> R.drawable.num_7; 8 -> R.drawable.num_8
            9 -> R.drawable.num_9; else -> R.drawable.num_0
        }

    /**
     * 中文注释：根据0~9的数字获取对应“翻滚数字”动画图片资源id
     */
    private fun getDigitTurnDrawableId(digit: Int): Int =
        when (digit) {
            0 -> R.drawable.num_0_turn; 1 -> R.drawable.num_1_turn; 2 -> R.drawable.num_2_turn
            3 -> R.drawable.num_3_turn; 4 -> R.drawable.num_4_turn; 5 -> R.drawable.num_5_turn
            6 -> R.drawable.num_6_turn; 7 -> R.drawable.num_7_turn; 8 -> R.drawable.num_8_turn
            // The fallback is the static zero image, not a turning one.
            9 -> R.drawable.num_9_turn; else -> R.drawable.num_0
        }

    /**
     * 中文注释：加载已签到日期，刷新日历以及累计签到天数显示
     */
    private fun loadSignedDates(signData: SignData) {
        // The set is rebuilt from each response, so it holds only the dates of the most recently
        // loaded month.
        signedDates.clear()
        signData.monthlySignData?.forEach { dayInfo ->
            if (dayInfo.isSign) {
                try {
                    // Dates must be ISO yyyy-MM-dd; an entry that fails to parse is logged and
                    // skipped so the remaining dates still load.
                    val date = LocalDate.parse(dayInfo.date, DateTimeFormatter.ISO_LOCAL_DATE)
                    signedDates.add(date)
                } catch (e: DateTimeParseException) {
                    Mloger.e("SignActivity", "日期格式解析錯誤: ${dayInfo.date}", e)
                }
            }
        }
        // 中文注释：如果当前日期已经签到，则禁用签到按钮
        if (signedDates.contains(today)) {
            signButton.setBackgroundResource(R.drawable.sign_button_after)
            signButton.isEnabled = false
        }
        // 更新累计签到计数器
        totalSignCount = signData.totalSignCount
        val totalSignIn = signData.totalSignCount
        // Splits the total into three digits, e.g. 257 gives 2, 5, 7; totals above 999 show only
        // their last three digits, so 1234 shows 2, 3, 4.
        val hundreds = (totalSignIn / 100) % 10
        val tens = (totalSignIn / 10) % 10
        val ones = totalSignIn % 10
        singCounterHundred.setImageResource(getDigitDrawableId(hundreds))
        singCounterTen.setImageResource(getDigitDrawableId(tens))
        singCounterOne.setImageResource(getDigitDrawableId(ones))
        // Guards the case where a response arrives before initEventAndData has assigned
        // calendarView.
        if (this::calendarView.isInitialized) {
            // Rebinds the visible cells so their ticks match the new signedDates.
            calendarView.notifyCalendarChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getSignData(today.month.value)
    }
    /**
     * 中文注释：getSignData 异步获取并显示指定月份的签到数据。
     * @param month 要请求签到数据的月份（1-12之间的整数）
     */
    fun getSignData(month: Int) {
        // 通过 AddrApi 获取签到数据并订阅结果
        AddrApi.instance.getSignIn(month)
            .subscribeRes({ errorCode, errorMsg, _ ->
                ToastUtil.showLong("${getString(R.string.sign_in_get_data_fail)}: [$errorCode] $errorMsg")
            }, {
                // 将获取的签到数据加载到界面中
                loadSignedDates(it)
            })
    }

    /**
     * 中文注释：更新签到累计计数器，带动画效果
     */
    private fun updateCounterWithAnimation(count: Int) {
        // Compares the digits of count and count + 1. For example, 99 to 100 changes all three
        // places: ones turn at once and settle at 100 ms, tens turn at 50 ms and settle at 150 ms,
        // hundreds turn at 100 ms and settle at 200 ms. From 41 to 42 only the ones change, and
        // the other two are set directly.
        val hundredsOld = (count / 100) % 10
        val tensOld = (count / 10) % 10
        val onesOld = count % 10
        val newCount = count + 1
        val hundredsNew = (newCount / 100) % 10
        val tensNew = (newCount / 10) % 10
        val onesNew = newCount % 10
        // A main-looper Handler makes the delayed image swaps run on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        if (onesOld != onesNew) {
            // 中文注释：个位数变化时，先显示“翻转数字”动画效果，再切换新数字图片
            singCounterOne.setImageResource(getDigitTurnDrawableId((onesOld + 1) % 10))
            handler.postDelayed({ singCounterOne.setImageResource(getDigitDrawableId(onesNew)) }, 100)
        } else {
            singCounterOne.setImageResource(getDigitDrawableId(onesNew))
        }
        if (tensOld != tensNew) {
            handler.postDelayed({
                singCounterTen.setImageResource(getDigitTurnDrawableId((tensOld + 1) % 10))
                handler.postDelayed({ singCounterTen.setImageResource(getDigitDrawableId(tensNew)) }, 100)
            }, 100 / 2)
        } else {
            singCounterTen.setImageResource(getDigitDrawableId(tensNew))
        }
        if (hundredsOld != hundredsNew) {
            handler.postDelayed({
                singCounterHundred.setImageResource(getDigitTurnDrawableId((hundredsOld + 1) % 10))
                handler.postDelayed({ singCounterHundred.setImageResource(getDigitDrawableId(hundredsNew)) }, 100)
            }, 100)
        } else {
            singCounterHundred.setImageResource(getDigitDrawableId(hundredsNew))
        }
    }

    /**
     * 中文注释：展示签到成功弹窗
     */
    private fun showSignSuccDialog(msg: String, money: Double) {
        // The tag names the dialog fragment in supportFragmentManager.
        SignInSuccDialog.newInstance(msg, money).show(supportFragmentManager, "SignInSuccDialog")
    }

}
