/*
 * Inflates a layout holding a day wheel and an hour-and-minute wheel, looks both up by id, and
 * registers itself as the selection listener of each. Styling comes from the Day365Picker XML
 * attributes or from the public setters, and each setter forwards the same value to both wheels so
 * the two columns stay matched. The background setters likewise mirror the container's background
 * onto both wheels. Reading the chosen value goes through getAllday, getHour and getMinute, which
 * query the child wheels directly instead of any cached copy.
 */
package com.jallalia.lib.widget.datepicker.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.datepicker.time.HourAndMinutePicker;

/**
 * Day365DatePicker
 * <p>
 * 由日期选择器与时分选择器组成的日期时间选择器，使用{@link AllDayPicker}、{@link HourAndMinutePicker}实现
 *
 */
public class Day365DatePicker extends LinearLayoutCompat implements
        AllDayPicker.OnAllDaySelectedListener,
        HourAndMinutePicker.OnTimeSelectedListener {

    /**
     * Both wheels are assigned in initChild and stay null until then, which is why the background
     * overrides and setDate check them before use.
     */
    private AllDayPicker mAllDayPicker;
    private HourAndMinutePicker mHMPicker;

    /**
     * Receives the combined day, hour and minute strings from onDateSelected; it may be null, and
     * onDateSelected checks for that before calling.
     */
    private OnDateSelectedListener mOnDateSelectedListener;

    public Day365DatePicker(Context context) {
        this(context, null);
    }

    public Day365DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Day365DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children are inflated straight into this view as root, so findViewById in initChild
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_day365_date, this);
        // initChild must run before initAttrs, because the style setters called from initAttrs use
        // both wheels without a null check and would throw if they were still unassigned.
        initChild();
        initAttrs(context, attrs);
        // Copies the container's current background onto both wheels, for example one applied from
        // an XML background attribute during super(), when the wheels were still null and
        // forwarding was skipped; a null background is passed on as is.
        mAllDayPicker.setBackgroundDrawable(getBackground());
        mHMPicker.setBackgroundDrawable(getBackground());
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Without an AttributeSet, as when built from code, no styling is applied here and both
        // wheels keep their own defaults.
        if (attrs == null) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Day365Picker);
        // Each attribute falls back to a library resource or a literal default when absent: opaque
        // black item text, gradual text on, no cycling, 2 visible items on each side of the
        // selection, zoomed selection on, and a white curtain with its border shown.
        int wheelItemTextSize = ta.getDimensionPixelSize(R.styleable.Day365Picker_itemTextSize, getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize));
        int wheelItemTextColor = ta.getColor(R.styleable.Day365Picker_itemTextColor, 0xFF000000);
        boolean itemTextGradual = ta.getBoolean(R.styleable.Day365Picker_textGradual, true);
        boolean wheelCyclic = ta.getBoolean(R.styleable.Day365Picker_wheelCyclic, false);
        int halfVisibleItemCount = ta.getInteger(R.styleable.Day365Picker_halfVisibleItemCount, 2);
        int selectedItemTextColor = ta.getColor(R.styleable.Day365Picker_selectedTextColor,
                getResources().getColor(R.color.com_ycuwq_datepicker_selectedTextColor));
        int selectedItemTextSize = ta.getDimensionPixelSize(R.styleable.Day365Picker_selectedTextSize, getResources().getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize));
        // The width and height spacing defaults use getDimensionPixelOffset, which truncates to
        // whole pixels, while an explicit attribute value is read with getDimensionPixelSize,
        // which rounds.
        int itemWidthSpace = ta.getDimensionPixelSize(R.styleable.Day365Picker_itemWidthSpace, getResources().getDimensionPixelOffset(R.dimen.WheelItemWidthSpace));
        int itemHeightSpace = ta.getDimensionPixelSize(R.styleable.Day365Picker_itemHeightSpace, getResources().getDimensionPixelOffset(R.dimen.WheelItemHeightSpace));
        boolean zoomInSelectedItem = ta.getBoolean(R.styleable.Day365Picker_zoomInSelectedItem, true);
        boolean hasCurtain = ta.getBoolean(R.styleable.Day365Picker_wheelCurtain, true);
        int wheelCurtainColor = ta.getColor(R.styleable.Day365Picker_wheelCurtainColor, 0xFFFFFFFF);
        boolean hasCurtainBorder = ta.getBoolean(R.styleable.Day365Picker_wheelCurtainBorder, true);
        int curtainBorderColor = ta.getColor(R.styleable.Day365Picker_wheelCurtainBorderColor,
                getResources().getColor(R.color.com_ycuwq_datepicker_divider));
        // Recycled before the values are applied, since everything needed has already been copied
        // into locals.
        ta.recycle();

        // Every setter below writes the value into both wheels.
        setTextSize(wheelItemTextSize);
        setTextColor(wheelItemTextColor);
        setTextGradual(itemTextGradual);
        setCyclic(wheelCyclic);
        setHalfVisibleItemCount(halfVisibleItemCount);
        setSelectedItemTextColor(selectedItemTextColor);
        setSelectedItemTextSize(selectedItemTextSize);
        setItemWidthSpace(itemWidthSpace);
        setItemHeightSpace(itemHeightSpace);
        setZoomInSelectedItem(zoomInSelectedItem);
        setShowCurtain(hasCurtain);
        setCurtainColor(wheelCurtainColor);
        setShowCurtainBorder(hasCurtainBorder);
        setCurtainBorderColor(curtainBorderColor);
    }

    /**
     * Both ids must exist in layout_day365_date; if either is missing, findViewById yields null
     * and the listener call on the next line throws a NullPointerException.
     */
    private void initChild() {
        mAllDayPicker = (AllDayPicker) findViewById(R.id.alldayPicker_layout_date);
        mAllDayPicker.setOnAllDaySelectedListener(this);

        mHMPicker = (HourAndMinutePicker) findViewById(R.id.hourAndMinutePicker_layout_date);
        mHMPicker.setOnTimeSelectedListener(this);
    }


    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        // The base View constructor can reach the background setters before initChild has assigned
        // the wheels, so forwarding is skipped in that window and the constructor copies the
        // background over explicitly afterwards.
        if (mAllDayPicker != null && mHMPicker != null) {
            mAllDayPicker.setBackgroundColor(color);
            mHMPicker.setBackgroundColor(color);
        }

    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (mAllDayPicker != null && mHMPicker != null) {
            // Each wheel resolves the resource id on its own, so each gets its own drawable from
            // it.
            mAllDayPicker.setBackgroundResource(resid);
            mHMPicker.setBackgroundResource(resid);
        }

    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (mAllDayPicker != null && mHMPicker != null) {
            // The same Drawable reference goes to the container and both wheels; this is also the
            // path the explicit copy at the end of the constructor takes.
            mAllDayPicker.setBackgroundDrawable(background);
            mHMPicker.setBackgroundDrawable(background);
        }

    }

    @Override
    public void OnAllDaySelected(String day) {
    }

    @Override
    public void onTimeSelected(int hour, int minute) {
    }

    /**
     * Reads day, hour and minute from the wheels at call time, so the reported values are what the
     * wheels currently show.
     */
    private void onDateSelected() {
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected( getAllday(),getHour(), getMinute());
        }
    }

    public String getHour() {
        // Converted by string concatenation with no padding, so hour 7 becomes "7", not "07".
        return mHMPicker.getHour() + "";
    }

    public String getMinute() {
        // Same unpadded conversion: minute 5 yields "5".
        return mHMPicker.getMinute() + "";
    }

    public void setDate(int year, int month, int day, int hour, int minute) {
        // Does nothing while the wheels are unassigned; otherwise the date part goes to the day
        // wheel and the time part to the hour-and-minute wheel.
        if (mAllDayPicker != null && mHMPicker != null) {
            mAllDayPicker.setSelectedDay(year, month, day);
            mHMPicker.setTime(hour, minute);
        }
    }

    /**
     * 获取日期选择器
     *
     * @return {@link AllDayPicker}
     */
    public AllDayPicker getYearPicker() {
        // Returns the day wheel itself; changes made through it reach only that column, not the
        // paired time wheel the setters here keep in step.
        return mAllDayPicker;
    }

    /**
     * 获取时分选择器
     *
     * @return {@link HourAndMinutePicker}
     */
    public HourAndMinutePicker getMonthPicker() {
        // Returns the hour-and-minute wheel itself; as with the day wheel, styling it directly
        // leaves the other column unchanged.
        return mHMPicker;
    }


    /**
     * set the text color for item
     *
     * @param textColor color value
     */
    public void setTextColor(@ColorInt int textColor) {
        // The time wheel is updated first, then the day wheel; none of these setters checks for
        // null, so they rely on initChild having run.
        mHMPicker.setTextColor(textColor);
        mAllDayPicker.setTextColor(textColor);
    }

    /**
     * set the text size for item
     *
     * @param textSize size value
     */
    public void setTextSize(int textSize) {
        mHMPicker.setTextSize(textSize);
        mAllDayPicker.setTextSize(textSize);
    }

    /**
     * set selected item text color
     *
     * @param selectedItemTextColor color value
     */
    public void setSelectedItemTextColor(@ColorInt int selectedItemTextColor) {
        mHMPicker.setSelectedItemTextColor(selectedItemTextColor);
        mAllDayPicker.setSelectedItemTextColor(selectedItemTextColor);
    }

    /**
     * set selected item text size
     *
     * @param selectedItemTextSize size value
     */
    public void setSelectedItemTextSize(int selectedItemTextSize) {
        mHMPicker.setSelectedItemTextSize(selectedItemTextSize);
        mAllDayPicker.setSelectedItemTextSize(selectedItemTextSize);
    }

    /**
     * set the count of item on half side
     *
     * @param halfVisibleItemCount The count of visible item on each side
     */
    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mHMPicker.setHalfVisibleItemCount(halfVisibleItemCount);
        mAllDayPicker.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    /**
     * set item horizontal space
     *
     * @param itemWidthSpace space value
     */
    public void setItemWidthSpace(int itemWidthSpace) {
        mHMPicker.setItemWidthSpace(itemWidthSpace);
        mAllDayPicker.setItemWidthSpace(itemWidthSpace);
    }

    /**
     * set item vertical space
     *
     * @param itemHeightSpace space value
     */
    public void setItemHeightSpace(int itemHeightSpace) {
        mHMPicker.setItemHeightSpace(itemHeightSpace);
        mAllDayPicker.setItemHeightSpace(itemHeightSpace);
    }

    /**
     * set if zoom selected item
     *
     * @param zoomInSelectedItem like the name
     */
    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mHMPicker.setZoomInSelectedItem(zoomInSelectedItem);
        mAllDayPicker.setZoomInSelectedItem(zoomInSelectedItem);
    }

    /**
     * If set Cyclic
     *
     * @param isCyclic true: scroll cyclic
     */
    public void setCyclic(boolean isCyclic) {
        mHMPicker.setCyclic(isCyclic);
        mAllDayPicker.setCyclic(isCyclic);
    }

    /**
     * set if item text color is gradual change
     *
     * @param textGradual like the name
     */
    public void setTextGradual(boolean textGradual) {
        mHMPicker.setTextGradual(textGradual);
        mAllDayPicker.setTextGradual(textGradual);
    }

    /**
     * set if show curtain
     *
     * @param show curtain
     */
    public void setShowCurtain(boolean show) {
        mHMPicker.setShowCurtain(show);
        mAllDayPicker.setShowCurtain(show);
    }

    /**
     * set curtain color
     *
     * @param curtainColor curtain color
     */
    public void setCurtainColor(@ColorInt int curtainColor) {
        mHMPicker.setCurtainColor(curtainColor);
        mAllDayPicker.setCurtainColor(curtainColor);
    }

    /**
     * if show curtain border
     *
     * @param show curtain border
     */
    public void setShowCurtainBorder(boolean show) {
        mHMPicker.setShowCurtainBorder(show);
        mAllDayPicker.setShowCurtainBorder(show);
    }

    /**
     * set curtain border color
     *
     * @param curtainBorderColor curtain border color
     */
    public void setCurtainBorderColor(@ColorInt int curtainBorderColor) {
        mHMPicker.setCurtainBorderColor(curtainBorderColor);
        mAllDayPicker.setCurtainBorderColor(curtainBorderColor);
    }

    /**
     * 设置指示器显示文本
     *
     * @param yearText  日期指示器显示文本
     * @param monthText 时指示器显示文本
     * @param dayText   分指示器显示文本
     */
    public void setIndicatorText(String yearText, String monthText, String dayText) {
        // yearText labels the day wheel, while monthText and dayText go to the time wheel as its
        // two labels, the hour and minute ones per the javadoc.
        mAllDayPicker.setIndicatorText(yearText);
        mHMPicker.setIndicatorText(monthText, dayText);
    }

    /**
     * 设置指示器文本颜色
     *
     * @param indicatorTextColor 文本颜色
     */
    public void setIndicatorTextColor(@ColorInt int indicatorTextColor) {
        mAllDayPicker.setIndicatorTextColor(indicatorTextColor);
        mHMPicker.setIndicatorTextColor(indicatorTextColor);
    }

    /**
     * 设置指示器文本大小
     *
     * @param indicatorTextSize 文本大小
     */
    public void setIndicatorTextSize(int indicatorTextSize) {
        mAllDayPicker.setIndicatorTextSize(indicatorTextSize);
        mHMPicker.setIndicatorTextSize(indicatorTextSize);
    }

    /**
     * 滑动完成事件监听器
     *
     * @param listener {@link OnDateSelectedListener}
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        // Only one listener is held; a later call replaces the earlier one, and null clears it.
        this.mOnDateSelectedListener = listener;
    }



    /**
     * 日期滑动完成监听事件
     */
    public interface OnDateSelectedListener {
        /**
         * @param day    选中的日期
         * @param hour   选中的小时
         * @param minute 选中的分钟
         */
        void onDateSelected( String day, String hour, String minute);
    }


    public String getAllday() {
        // Delegates to the day wheel; this is the day string onDateSelected reports.
        return mAllDayPicker.getSelectedDay();
    }
}
