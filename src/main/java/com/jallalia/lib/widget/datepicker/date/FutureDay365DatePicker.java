/*
 * Combines two wheels inflated from layout_future_day365_date into one control: a
 * FutureAllDayPicker for the day and a HourAndMinutePicker for the time. The constructor finds
 * both children and registers itself as their selection listener. It then applies XML styling and
 * the parent background to both, and nearly every public setter passes one value on to the two
 * wheels. Values are read on demand: getAllday returns the day wheel's selection as a long, and
 * getHour and getMinute return the time as strings. setDate resets the day wheel and sets the
 * time.
 */
package com.jallalia.lib.widget.datepicker.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Px;

import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.datepicker.time.HourAndMinutePicker;

/*
 * 未来365天日期选择器
 */
public class FutureDay365DatePicker extends LinearLayout implements FutureAllDayPicker.OnAllDaySelectedListener,
        HourAndMinutePicker.OnTimeSelectedListener {

    /**
     * Set in the constructor, but the background overrides can run earlier, inside the View super
     * constructor, while these are still null.
     */
    private FutureAllDayPicker mAllDayPicker;
    private HourAndMinutePicker mHMPicker;

    private OnDateSelectedListener mOnDateSelectedListener;

    public FutureDay365DatePicker(Context context) {
        this(context, null);
    }

    public FutureDay365DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FutureDay365DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached with this view as root, so initChild can find both wheels right
        // after.
        LayoutInflater.from(context).inflate(R.layout.layout_future_day365_date, this);
        // Must run before initAttrs, whose setters call both wheels without null checks.
        initChild();
        initAttrs(context, attrs);
        //所有子控件 控件会继承父类的背景
        mAllDayPicker.setBackgroundDrawable(getBackground());
        mHMPicker.setBackgroundDrawable(getBackground());
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // When built from code without attributes, the wheels keep their own defaults and none of
        // the values below are applied.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Day365Picker);
        int textSize = a.getDimensionPixelSize(R.styleable.Day365Picker_itemTextSize,
                getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize));
        // Each attribute falls back to a default when absent: opaque black text, gradual text on,
        // non-cyclic, two half-visible items, zoomed selected item, and a white curtain with a
        // border.
        int textColor = a.getColor(R.styleable.Day365Picker_itemTextColor, 0xff000000);
        boolean textGradual = a.getBoolean(R.styleable.Day365Picker_textGradual, true);
        boolean cyclic = a.getBoolean(R.styleable.Day365Picker_wheelCyclic, false);
        int displayItemCount = a.getInteger(R.styleable.Day365Picker_halfVisibleItemCount, 2);
        int selectedTextColor = a.getColor(R.styleable.Day365Picker_selectedTextColor,
                getResources().getColor(R.color.com_ycuwq_datepicker_selectedTextColor));
        int selectedTextSize = a.getDimensionPixelSize(R.styleable.Day365Picker_selectedTextSize,
                getResources().getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize));
        // minTextSize carries the item width space and minTextSpace the item height space, both
        // read as pixel sizes.
        int minTextSize = a.getDimensionPixelSize(R.styleable.Day365Picker_itemWidthSpace,
                getResources().getDimensionPixelOffset(R.dimen.WheelItemWidthSpace));
        int minTextSpace = a.getDimensionPixelSize(R.styleable.Day365Picker_itemHeightSpace,
                getResources().getDimensionPixelOffset(R.dimen.WheelItemHeightSpace));
        boolean zoomInSelected = a.getBoolean(R.styleable.Day365Picker_zoomInSelectedItem, true);
        boolean curtain = a.getBoolean(R.styleable.Day365Picker_wheelCurtain, true);
        int curtainColor = a.getColor(R.styleable.Day365Picker_wheelCurtainColor, Color.WHITE);
        boolean curtainBorder = a.getBoolean(R.styleable.Day365Picker_wheelCurtainBorder, true);
        int curtainBorderColor = a.getColor(R.styleable.Day365Picker_wheelCurtainBorderColor,
                getResources().getColor(R.color.com_ycuwq_datepicker_divider));
        // Recycled once every value is read; the setters below only use the extracted locals.
        a.recycle();
        setTextSize(textSize);
        setTextColor(textColor);
        setTextGradual(textGradual);
        setCyclic(cyclic);
        setHalfVisibleItemCount(displayItemCount);
        setSelectedItemTextColor(selectedTextColor);
        setSelectedItemTextSize(selectedTextSize);
        setItemWidthSpace(minTextSize);
        setItemHeightSpace(minTextSpace);
        setZoomInSelectedItem(zoomInSelected);
        setShowCurtain(curtain);
        setCurtainColor(curtainColor);
        setShowCurtainBorder(curtainBorder);
        setCurtainBorderColor(curtainBorderColor);
    }

    private void initChild() {

        mAllDayPicker = findViewById(R.id.alldayPicker_layout_date);
        mAllDayPicker.setOnAllDaySelectedListener(this);

        mHMPicker = findViewById(R.id.hourAndMinutePicker_layout_date);
        mHMPicker.setOnTimeSelectedListener(this);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        // Both children are checked because this override can be called before initChild has run;
        // the same holds for the two overrides below.
        if (mAllDayPicker != null && mHMPicker != null) {
            mAllDayPicker.setBackgroundColor(color);
            mHMPicker.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        super.setBackgroundResource(resid);
        if (mAllDayPicker != null && mHMPicker != null) {
            mAllDayPicker.setBackgroundResource(resid);
            mHMPicker.setBackgroundResource(resid);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (mAllDayPicker != null && mHMPicker != null) {
            mAllDayPicker.setBackgroundDrawable(background);
            mHMPicker.setBackgroundDrawable(background);
        }
    }

    /**
     * Reports the same values the public getters return, and only if a listener is set.
     */
    private void onDateSelected() {
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(getAllday(), getHour(), getMinute());
        }
    }


    /**
     * Converted by concatenation with an empty string; an int hour of 5 gives "5", with no zero
     * padding.
     */
    public String getHour() {
        return mHMPicker.getHour() + "";
    }

    public String getMinute() {
        return mHMPicker.getMinute() + "";
    }

    /**
     * Ignores the call if either wheel is missing. The day wheel is reset through setToday rather
     * than to a given date; only hour and minute come from the arguments.
     */
    public void setDate(int hour, int minute) {
        if (mAllDayPicker != null && mHMPicker != null) {
            mAllDayPicker.setToday();
            mHMPicker.setTime(hour, minute);
        }
    }


    /**
     * Returns the FutureAllDayPicker day wheel.
     */
    public FutureAllDayPicker getYearPicker() {
        return mAllDayPicker;
    }

    /**
     * Returns the HourAndMinutePicker time wheel.
     */
    public HourAndMinutePicker getMonthPicker() {
        return mHMPicker;
    }

    /**
     * Each styling setter below passes the same value to both wheels, so after a call the two
     * match in that property.
     */
    public void setTextColor(@ColorInt int textColor) {
        mHMPicker.setTextColor(textColor);
        mAllDayPicker.setTextColor(textColor);
    }

    public void setTextSize(@Px int textSize) {
        mHMPicker.setTextSize(textSize);
        mAllDayPicker.setTextSize(textSize);
    }

    public void setSelectedItemTextColor(@ColorInt int selectedItemTextColor) {
        mHMPicker.setSelectedItemTextColor(selectedItemTextColor);
        mAllDayPicker.setSelectedItemTextColor(selectedItemTextColor);
    }

    public void setSelectedItemTextSize(@Px int selectedItemTextSize) {
        mHMPicker.setSelectedItemTextSize(selectedItemTextSize);
        mAllDayPicker.setSelectedItemTextSize(selectedItemTextSize);
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mHMPicker.setHalfVisibleItemCount(halfVisibleItemCount);
        mAllDayPicker.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mHMPicker.setItemWidthSpace(itemWidthSpace);
        mAllDayPicker.setItemWidthSpace(itemWidthSpace);
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mHMPicker.setItemHeightSpace(itemHeightSpace);
        mAllDayPicker.setItemHeightSpace(itemHeightSpace);
    }

    public void setZoomInSelectedItem(boolean zoomInSelected) {
        mHMPicker.setZoomInSelectedItem(zoomInSelected);
        mAllDayPicker.setZoomInSelectedItem(zoomInSelected);
    }

    public void setCyclic(boolean isCyclic) {
        mHMPicker.setCyclic(isCyclic);
        mAllDayPicker.setCyclic(isCyclic);
    }

    public void setTextGradual(boolean isTextGradual) {
        mHMPicker.setTextGradual(isTextGradual);
        mAllDayPicker.setTextGradual(isTextGradual);
    }

    public void setShowCurtain(boolean isShowCurtain) {
        mHMPicker.setShowCurtain(isShowCurtain);
        mAllDayPicker.setShowCurtain(isShowCurtain);
    }

    public void setCurtainColor(@ColorInt int curtainColor) {
        mHMPicker.setCurtainColor(curtainColor);
        mAllDayPicker.setCurtainColor(curtainColor);
    }

    public void setShowCurtainBorder(boolean isShowCurtainBorder) {
        mHMPicker.setShowCurtainBorder(isShowCurtainBorder);
        mAllDayPicker.setShowCurtainBorder(isShowCurtainBorder);
    }

    public void setCurtainBorderColor(@ColorInt int curtainBorderColor) {
        mHMPicker.setCurtainBorderColor(curtainBorderColor);
        mAllDayPicker.setCurtainBorderColor(curtainBorderColor);
    }

    /**
     * The first text goes to the day wheel; the second and third go, in that order, to the
     * hour-and-minute wheel.
     */
    public void setIndicatorText(String year_text, String yearAlldayText, String month_text) {
        mAllDayPicker.setIndicatorText(year_text);
        mHMPicker.setIndicatorText(yearAlldayText, month_text);
    }

    public void setIndicatorTextColor(@ColorInt int indicatorColor) {
        mAllDayPicker.setIndicatorTextColor(indicatorColor);
        mHMPicker.setIndicatorTextColor(indicatorColor);
    }

    public void setIndicatorTextSize(@Px int indicatorSize) {
        mAllDayPicker.setIndicatorTextSize(indicatorSize);
        mHMPicker.setIndicatorTextSize(indicatorSize);
    }

    /**
     * Wheel selection events arrive here and in the method below but are not acted on; callers
     * read current values through the getters instead.
     */
    @Override
    public void onTimeSelected(int hour, int minute) {

    }

    @Override
    public void OnAllDaySelected(long year) {

    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long allday, String hour, String minute);
    }

    /**
     * Its meaning is defined by FutureAllDayPicker.getSelectedDay; the dialog passes it unchanged
     * to its listener as allDay.
     */
    public long getAllday() {
        long result = mAllDayPicker.getSelectedDay();
        return result;
    }
}
