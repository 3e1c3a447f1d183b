/*
 * Provides a day wheel whose entries are every calendar day of the current year and the following
 * year, each a TimeBody pairing a local-midnight timestamp with a display label. The constructor
 * fixes the current year, builds the list, then moves the wheel to today's entry; the year is read
 * only once, so the list stays on those two years for the life of the view. Each selection is
 * reported to an optional listener as the entry's timestamp, and getSelectedDay reads the same
 * value on demand.
 */
package com.jallalia.lib.widget.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;

import com.blankj.utilcode.util.StringUtils;
import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.datepicker.WheelPicker;
import com.jallalia.lib.widget.datepicker.util.TimeBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * FutureAllDayPicker 日期选择器
 * <p>
 * 数据源为今年与明年的每一天
 *
 */
public class FutureAllDayPicker extends WheelPicker<TimeBody> {
    private String mStartYear;
    private String mEndYear;
    /**
     * Year read at construction; it bounds the list built in updateYear and decides which labels
     * get a year prefix.
     */
    private int mCurrentYear;
    private OnAllDaySelectedListener mOnAllDaySelectedListener;

    public FutureAllDayPicker(Context context) {
        this(context, null);
    }

    public FutureAllDayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FutureAllDayPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before updateYear, which loops from mCurrentYear; left at 0 the list would
        // cover years 0 and 1.
        initAttrs(context, attrs);
        // Passes a sample date string from resources to the wheel as its widest item text.
        setItemMaximumWidthText(context.getString(R.string.widget_eg_date2));
        updateYear();
        setToday();
        setOnWheelChangeListener(new OnWheelChangeListener<TimeBody>() {
            @Override
            public void onWheelSelected(TimeBody item, int index) {
                // Each completed selection hands the entry's timestamp to the listener, if one is
                // set.
                if (mOnAllDaySelectedListener != null) {
                    mOnAllDaySelectedListener.OnAllDaySelected(item.getTimestamp());
                }
            }
        });

    }

    private void initAttrs(Context context, AttributeSet attrs) {
        Calendar c = Calendar.getInstance();
        mCurrentYear = c.get(Calendar.YEAR);
        if (attrs == null)
            return;

    }


    private void updateYear() {
        List<TimeBody> dayList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        // todayMonth holds the day of month and todayDay the zero-based month; the check below
        // compares them with i and k - 1 in that pairing.
        int todayMonth = today.get(Calendar.DATE);
        int todayDay = today.get(Calendar.MONTH);
        int todayYear = today.get(Calendar.YEAR);

        // Two years of 12 months each, giving 730 entries, or 731 when one of the two is a leap
        // year.
        for (int j = mCurrentYear; j <= mCurrentYear+1; j++) {
            for (int k = 1; k <= 12; k++) {
                // clear() zeroes the time fields, so every timestamp is local midnight and can
                // equal the one setToday builds the same way.
                calendar.clear();
                calendar.set(Calendar.YEAR, j);
                calendar.set(Calendar.MONTH, k - 1);
                int startMonth = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
                // The actual maximum follows month length and leap years, so February of a leap
                // year gives 29.
                int endMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = startMonth; i <= endMonth; i++) {
                    String day;
                    // Today's entry gets the localized today text plus the weekday; the others
                    // read month-day, with the year prefixed only in the second year, e.g. k = 3,
                    // i = 5 gives "3-5" plus a space and the weekday in the current year.
                    if (i == todayMonth && (k - 1) == todayDay && j == todayYear) {
                        day = getContext().getString(R.string.utils_today) + dateToWeek(j + "-" + k + "-" + i);
                    } else {
                        day = (mCurrentYear != j ? j + "-" : "") + k + "-" + i + dateToWeek(j + "-" + k + "-" + i);
                    }
                    // Set after the label so the timestamp is that exact day at midnight.
                    calendar.set(Calendar.DAY_OF_MONTH, i);
                    dayList.add(new TimeBody(calendar.getTime().getTime(), day));
                }
            }
        }
        setDataList(dayList);
    }




    /**
     * 返回当前选中日期的时间戳，该功能需要mData有值时才能使用
     *
     * @return 选中日期的时间戳
     */
    public long getSelectedDay() {
        // List.get throws if the list is empty or the position is out of range; the constructor
        // fills the list, so this holds after construction.
        return getDataList().get(getCurrentPosition()).getTimestamp();
    }

    public void setToday() {
        // Rebuilds today's midnight with the same clear-and-set steps as updateYear, so the
        // timestamps compare exactly.
        Calendar today = Calendar.getInstance();
        int todayMonth = today.get(Calendar.DATE);
        int todayDay = today.get(Calendar.MONTH);
        int todayYear = today.get(Calendar.YEAR);

        today.clear();
        today.set(Calendar.YEAR, todayYear);
        today.set(Calendar.MONTH, todayDay);
        today.set(Calendar.DAY_OF_MONTH, todayMonth);
        long todayTime = today.getTime().getTime();
        // Linear search; if no entry matches, index stays 0 and the wheel goes to the first entry,
        // January 1 of the current year.
        int index = 0;
        for (int i = 0; i < getDataList().size(); i++) {
            TimeBody item = getDataList().get(i);
            if (item.getTimestamp() == todayTime) {
                index = i;
                break;
            }
        }
        setCurrentPosition(index, true);

    }


    /**
     * 滚轮滑动完成事件监听器
     *
     * @param listener {@link OnAllDaySelectedListener}
     */
    public void setOnAllDaySelectedListener(OnAllDaySelectedListener listener) {
        // Only one listener is held; a later call replaces it.
        mOnAllDaySelectedListener = listener;
    }

    /**
     * 滑动完成监听事件
     */
    public interface OnAllDaySelectedListener {
        /**
         * 日期滚轮滑动完成事件
         */
        void OnAllDaySelected(long timestamp);
    }

   public  static String dateToWeek(String datetime) {
        // The pattern yyyy-M-d accepts the unpadded year-month-day strings built in updateYear.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
       // Ordered Sunday first, so Calendar.DAY_OF_WEEK minus one (Sunday is 1, Saturday 7) indexes
       // it directly.
       String[] weekDays={StringUtils.getString(R.string.widget_sun), StringUtils.getString(R.string.widget_mon),
               StringUtils.getString(R.string.widget_tues), StringUtils.getString(R.string.widget_wed),
               StringUtils.getString(R.string.widget_thur), StringUtils.getString(R.string.widget_fri),
               StringUtils.getString(R.string.widget_sat)};
       Calendar cal = Calendar.getInstance();
       try {
           cal.setTime(f.parse(datetime));
       } catch (ParseException e) {
           e.printStackTrace();
       }
       int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
       if (w < 0)
           w = 0;
       // The leading space separates the weekday from the date text it is appended to.
       return " " + weekDays[w];
    }

}
