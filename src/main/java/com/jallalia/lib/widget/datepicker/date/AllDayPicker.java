/*
 * Fills a wheel with one label per day of the current year, each made of month, day and weekday.
 * It selects today on construction and passes each label the user settles on to the listener. The
 * labels are the only record of a day: selecting a day rebuilds its label and searches the list
 * for it, and reading the selection returns the label text.
 */
package com.jallalia.lib.widget.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;

import com.blankj.utilcode.util.StringUtils;
import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.datepicker.WheelPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 365天选择器
 */
public class AllDayPicker extends WheelPicker<String> {
    /**
     * Year whose days fill the list; initAttrs sets it once, before the list is built.
     */
    private int mCurrentYear;
    private String mStartYear, mEndYear;
    private OnAllDaySelectedListener mOnAllDaySelectedListener;

    public AllDayPicker(Context context) {
        this(context, null);
    }

    public AllDayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllDayPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs must run first so updateYear knows the year, and the list must exist before
        // today's label can be searched for.
        initAttrs(context, attrs);

        setItemMaximumWidthText(getContext().getString(R.string.widget_eg_date));
        updateYear();

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based while labels use 1 to 12, hence the +1.
        setSelectedDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH));

        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String item, int position) {
                if(mOnAllDaySelectedListener != null){
                    mOnAllDaySelectedListener.OnAllDaySelected(item);
                }
            }
        });
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (attrs == null) return;
    }

    private void updateYear(){
        List<String> years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for(int m = 1; m <= 12; m++){
            // Clearing drops today's day-of-month; without it a 31 carried into February would
            // roll into March and give the wrong month length.
            calendar.clear();
            calendar.set(Calendar.YEAR, mCurrentYear);
            calendar.set(Calendar.MONTH, m-1);

            int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Each month adds its actual day count, e.g. 29 for February in a leap year, so the
            // list holds 365 or 366 labels in calendar order.
            for(int d = min; d <= max; d++){
                years.add(m + getContext().getString(R.string.datepicker_month) + d + getContext().getString(R.string.widget_day_space) + dateToWeek(mCurrentYear+"-"+m+"-"+d));
            }
        }
        setDataList(years);
    }

    /**
     * Gets selected day.
     *
     * @return the selected day
     */
    public String getSelectedDay(){
        // Returns the label text, not a date object.
        return getDataList().get(getCurrentPosition());
    }

    /**
     * Sets selected day.
     *
     */
    public void setSelectedDay(int y, int m, int d){
        // The label is rebuilt exactly as updateYear builds it, so only a day whose weekday agrees
        // with that day in mCurrentYear matches; when nothing matches, indexOf gives -1.
        int selectedPosition = getDataList().indexOf(m + getContext().getString(R.string.datepicker_month) + d + getContext().getString(R.string.widget_day_space) + dateToWeek(y+"-"+m+"-"+d));
        setCurrentPosition(selectedPosition, true);
    }

    public void setOnAllDaySelectedListener(OnAllDaySelectedListener onAllDaySelectedListener) {
        mOnAllDaySelectedListener = onAllDaySelectedListener;
    }

    public interface OnAllDaySelectedListener{
        void OnAllDaySelected(String allday);
    }

    public static String dateToWeek(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String[] weekDays = {StringUtils.getString(R.string.widget_sun), StringUtils.getString(R.string.widget_mon), StringUtils.getString(R.string.widget_tues), StringUtils.getString(R.string.widget_wed), StringUtils.getString(R.string.widget_thur), StringUtils.getString(R.string.widget_fri), StringUtils.getString(R.string.widget_sat)};
        Calendar cal = Calendar.getInstance();

        try {
            // If parsing fails, the calendar keeps the current time, so today's weekday is
            // returned.
            cal.setTime(sdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and weekDays starts at Sunday, so a
        // Monday gives 2 and index 1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;


        return weekDays[w];
    }

}
