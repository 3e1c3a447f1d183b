/*
 * Builds its two wheels in code rather than from a layout and lays them out as equal halves of a
 * horizontal row. The hour wheel holds 0 to 23 and the minute wheel 0 to 59, so a wheel's position
 * is its value, and getHour, getMinute and setTime work on positions alone. One listener is shared
 * by both wheels and reports the full time whenever either one selects an item. The constructor
 * starts at the current time, and the style setters forward each value to both wheels, apart from
 * setIndicatorText, which takes one label per wheel.
 */
package com.jallalia.lib.widget.datepicker.time;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.jallalia.lib.widget.datepicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Two wheels side by side: hours (0–23) and minutes (0–59). Every style setter applies to both.
 */
public class HourAndMinutePicker extends LinearLayoutCompat {
    /**
     * Both wheels are set in the constructor, and nothing in this class replaces their lists
     * afterwards; reading positions as values relies on that.
     */
    private final WheelPicker<Integer> mHourPicker;
    private final WheelPicker<Integer> mMinutePicker;
    /**
     * Null until a caller sets it, so the setTime call at the end of the constructor cannot reach
     * a listener.
     */
    private OnTimeSelectedListener mOnTimeSelectedListener;

    public HourAndMinutePicker(Context context) {
        this(context, null);
    }

    public HourAndMinutePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourAndMinutePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHourPicker = new WheelPicker<>(context);
        mMinutePicker = new WheelPicker<>(context);
        mHourPicker.setDataList(range(24));
        mMinutePicker.setDataList(range(60));
        mHourPicker.setItemMaximumWidthText("00");
        mMinutePicker.setItemMaximumWidthText("00");
        // Width 0 with weight 1 on each wheel splits the row's width evenly between hours and
        // minutes.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(mHourPicker, lp);
        addView(mMinutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        WheelPicker.OnWheelChangeListener<Integer> listener = new WheelPicker.OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer item, int position) {
                if (mOnTimeSelectedListener != null) {
                    // Reads both wheels rather than just the item passed in, so the callback
                    // always gets a full hour and minute pair, whichever wheel moved.
                    mOnTimeSelectedListener.onTimeSelected(getHour(), getMinute());
                }
            }
        };
        mHourPicker.setOnWheelChangeListener(listener);
        mMinutePicker.setOnWheelChangeListener(listener);
        Calendar now = Calendar.getInstance();
        // Starts at the current hour and minute on a 24-hour clock, as HOUR_OF_DAY runs from 0 to
        // 23.
        setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /**
     * Values 0 to count - 1, so range(24) gives 0 to 23 and each value equals its index.
     */
    private static List<Integer> range(int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        return list;
    }

    public int getHour() {
        // The position is the hour because the list starts at 0 and steps by 1, so position 7
        // means hour 7.
        return mHourPicker.getCurrentPosition();
    }

    public int getMinute() {
        return mMinutePicker.getCurrentPosition();
    }

    /**
     * Takes positions directly, so hour must be in 0 to 23 and minute in 0 to 59.
     */
    public void setTime(int hour, int minute) {
        mHourPicker.setCurrentPosition(hour, false);
        mMinutePicker.setCurrentPosition(minute, false);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        mOnTimeSelectedListener = onTimeSelectedListener;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The superclass constructor can apply a background before the wheel fields are assigned,
        // so forwarding is skipped while either wheel is still null.
        if (mHourPicker != null && mMinutePicker != null) {
            mHourPicker.setBackgroundColor(color);
            mMinutePicker.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Same guard as in setBackgroundColor, for a background set during the superclass
        // constructor.
        if (mHourPicker != null && mMinutePicker != null) {
            mHourPicker.setBackgroundResource(resid);
            mMinutePicker.setBackgroundResource(resid);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Same guard again, since a background drawable can also arrive before the wheels exist.
        if (mHourPicker != null && mMinutePicker != null) {
            mHourPicker.setBackgroundDrawable(background);
            mMinutePicker.setBackgroundDrawable(background);
        }
    }

    /**
     * From here on, each style setter passes one value to both wheels so the two halves stay
     * matched.
     */
    public void setTextColor(@ColorInt int textColor) {
        mHourPicker.setTextColor(textColor);
        mMinutePicker.setTextColor(textColor);
    }

    public void setTextSize(int textSize) {
        mHourPicker.setTextSize(textSize);
        mMinutePicker.setTextSize(textSize);
    }

    public void setSelectedItemTextColor(@ColorInt int selectedItemTextColor) {
        mHourPicker.setSelectedItemTextColor(selectedItemTextColor);
        mMinutePicker.setSelectedItemTextColor(selectedItemTextColor);
    }

    public void setSelectedItemTextSize(int selectedItemTextSize) {
        mHourPicker.setSelectedItemTextSize(selectedItemTextSize);
        mMinutePicker.setSelectedItemTextSize(selectedItemTextSize);
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mHourPicker.setHalfVisibleItemCount(halfVisibleItemCount);
        mMinutePicker.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mHourPicker.setItemWidthSpace(itemWidthSpace);
        mMinutePicker.setItemWidthSpace(itemWidthSpace);
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mHourPicker.setItemHeightSpace(itemHeightSpace);
        mMinutePicker.setItemHeightSpace(itemHeightSpace);
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mHourPicker.setZoomInSelectedItem(zoomInSelectedItem);
        mMinutePicker.setZoomInSelectedItem(zoomInSelectedItem);
    }

    /**
     * Cycling is switched for both wheels together, so through this class they cannot differ.
     */
    public void setCyclic(boolean cyclic) {
        mHourPicker.setCyclic(cyclic);
        mMinutePicker.setCyclic(cyclic);
    }

    public void setTextGradual(boolean textGradual) {
        mHourPicker.setTextGradual(textGradual);
        mMinutePicker.setTextGradual(textGradual);
    }

    public void setShowCurtain(boolean showCurtain) {
        mHourPicker.setShowCurtain(showCurtain);
        mMinutePicker.setShowCurtain(showCurtain);
    }

    public void setCurtainColor(@ColorInt int curtainColor) {
        mHourPicker.setCurtainColor(curtainColor);
        mMinutePicker.setCurtainColor(curtainColor);
    }

    public void setShowCurtainBorder(boolean showCurtainBorder) {
        mHourPicker.setShowCurtainBorder(showCurtainBorder);
        mMinutePicker.setShowCurtainBorder(showCurtainBorder);
    }

    public void setCurtainBorderColor(@ColorInt int curtainBorderColor) {
        mHourPicker.setCurtainBorderColor(curtainBorderColor);
        mMinutePicker.setCurtainBorderColor(curtainBorderColor);
    }

    /**
     * The only setter with separate values: hourText goes to the hour wheel and minuteText to the
     * minute wheel.
     */
    public void setIndicatorText(String hourText, String minuteText) {
        mHourPicker.setIndicatorText(hourText);
        mMinutePicker.setIndicatorText(minuteText);
    }

    public void setIndicatorTextColor(@ColorInt int indicatorTextColor) {
        mHourPicker.setIndicatorTextColor(indicatorTextColor);
        mMinutePicker.setIndicatorTextColor(indicatorTextColor);
    }

    public void setIndicatorTextSize(int indicatorTextSize) {
        mHourPicker.setIndicatorTextSize(indicatorTextSize);
        mMinutePicker.setIndicatorTextSize(indicatorTextSize);
    }

    public interface OnTimeSelectedListener {
        /**
         * hour is 0 to 23 and minute 0 to 59, both read from wheel positions.
         */
        void onTimeSelected(int hour, int minute);
    }
}
