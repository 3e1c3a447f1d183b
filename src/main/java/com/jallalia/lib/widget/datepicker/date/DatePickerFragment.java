/*
 * Setters only store the title, confirm text, colour flag, listener and start date in fields.
 * onCreateView reads them once to fill the three wheels, so later calls do not change a picker
 * already shown. The year and month wheels share one change listener, which rebuilds the day wheel
 * through updateDays so the day list always matches the month's length. Confirm builds a Calendar
 * from the three wheel values, and onCreateDialog docks the window at the bottom, full width and
 * dimmed behind.
 */
package com.jallalia.lib.widget.datepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.datepicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom-docked year / month / day picker. Confirm reports the chosen day, as the timestamp (ms) of
 * its start, to the OnDateChooseListener; Cancel and Confirm both dismiss it.
 */
public class DatePickerFragment extends DialogFragment {
    /**
     * Number of years before the last year on the wheel; the list holds YEAR_SPAN + 1 entries, so
     * 101 years.
     */
    private static final int YEAR_SPAN = 100;

    private WheelPicker<Integer> mYearPicker;
    private WheelPicker<Integer> mMonthPicker;
    private WheelPicker<Integer> mDayPicker;
    /**
     * -1 marks an unset part, and onCreateView treats any value of 0 or less as unset and uses
     * today's part in its place.
     */
    private int mSelectedYear = -1;
    private int mSelectedMonth = -1;
    private int mSelectedDay = -1;
    private String mTitle;
    private String mConfirm;
    private boolean mRed;
    private OnDateChooseListener mOnDateChooseListener;

    public void setOnDateChooseListener(OnDateChooseListener onDateChooseListener) {
        mOnDateChooseListener = onDateChooseListener;
    }

    /** month is 1-based. Takes effect when the view is made, so call it before showing. */
    public void setSelectedDate(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** The confirm button's text. */
    public void setConfirm(String confirm) {
        mConfirm = confirm;
    }

    /** Shows the confirm button in red. */
    public void setRed(boolean red) {
        mRed = red;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_date_picker_fragment, container, false);
        mYearPicker = v.findViewById(R.id.yearPicker_dialog);
        mMonthPicker = v.findViewById(R.id.monthPicker_dialog);
        mDayPicker = v.findViewById(R.id.dayPicker_dialog);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView cancel = v.findViewById(R.id.btn_dialog_date_cancel);
        TextView decide = v.findViewById(R.id.btn_dialog_date_decide);
        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }
        if (mConfirm != null) {
            decide.setText(mConfirm);
        }
        if (mRed) {
            decide.setTextColor(ContextCompat.getColor(v.getContext(), R.color.widget_date_picker_red));
        }

        Calendar now = Calendar.getInstance();
        // Each part falls back to today on its own, so setSelectedDate(0, 3, 0) picks March of
        // this year on today's day number, later clamped to March's length.
        int year = mSelectedYear > 0 ? mSelectedYear : now.get(Calendar.YEAR);
        int month = mSelectedMonth > 0 ? mSelectedMonth : now.get(Calendar.MONTH) + 1;
        int day = mSelectedDay > 0 ? mSelectedDay : now.get(Calendar.DAY_OF_MONTH);

        // The wheel ends at the later of this year and the chosen year, so a future chosen year is
        // still on it; with this year Y and an earlier choice, it runs from Y - 100 to Y.
        int lastYear = Math.max(now.get(Calendar.YEAR), year);
        List<Integer> years = new ArrayList<>();
        for (int y = lastYear - YEAR_SPAN; y <= lastYear; y++) {
            years.add(y);
        }
        mYearPicker.setDataList(years);
        mMonthPicker.setDataList(range(1, 12));
        // Year and month positions must be set before updateDays, which reads both wheels' values
        // to size the day list.
        mYearPicker.setCurrentPosition(years.indexOf(year), false);
        // Months are 1-based here and the list starts at 1, so month m sits at position m - 1.
        mMonthPicker.setCurrentPosition(month - 1, false);
        updateDays(day);

        WheelPicker.OnWheelChangeListener<Integer> monthChange = new WheelPicker.OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer item, int position) {
                // A changed year or month can change the month's length, so the day list is
                // rebuilt keeping the current day, or day 1 when the wheel has no value.
                updateDays(mDayPicker.getValue() == null ? 1 : mDayPicker.getValue());
            }
        };
        mYearPicker.setOnWheelChangeListener(monthChange);
        mMonthPicker.setOnWheelChangeListener(monthChange);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        decide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDateChooseListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() zeroes every field, time of day included, so the millis are the
                    // start of the chosen day in the default time zone; Calendar months are
                    // 0-based, hence the - 1.
                    calendar.clear();
                    calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, mDayPicker.getValue());
                    mOnDateChooseListener.onDateChoose(calendar.getTimeInMillis());
                }
                // Dismisses whether or not a listener is set.
                dismiss();
            }
        });
        return v;
    }

    /** Fills the day wheel for the chosen year and month, keeping day where it still exists. */
    private void updateDays(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        // Length of the chosen month, leap years included, so February gives 29 or 28.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDayPicker.setDataList(range(1, max));
        // A day past the month's end is clamped: day 31 moving to a 30-day month lands on day 30,
        // at position 29.
        mDayPicker.setCurrentPosition(Math.min(day, max) - 1, false);
    }

    /**
     * Inclusive on both ends: range(1, 12) gives the twelve values 1 to 12.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.DatePickerBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the sheet closes it, just as Cancel does.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogBottomTranslateAnim;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // dimAmount takes effect only together with FLAG_DIM_BEHIND, which is added below.
            lp.dimAmount = 0.35f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    public interface OnDateChooseListener {
        /**
         * timeMillis is the start of the chosen day in the default time zone.
         */
        void onDateChoose(long timeMillis);
    }
}
