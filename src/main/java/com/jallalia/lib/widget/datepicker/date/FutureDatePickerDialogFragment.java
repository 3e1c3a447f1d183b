/*
 * Shows a bottom-anchored dialog holding a FutureDay365DatePicker; the confirm button passes the
 * picker's day value and hour and minute strings to an OnDay365ChooseListener, then dismisses.
 * Callers set the title, animation, listeners and an initial time before showing. onCreateDialog
 * builds the window, and onCreateView inflates the picker and applies the stored or current time.
 * Any dismissal reaches the optional BaseNiceDialog.OnDismissListener through onDismiss, whether
 * from either button or a touch outside.
 */
package com.jallalia.lib.widget.datepicker.date;

import android.app.Dialog;
import android.content.DialogInterface;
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
import androidx.fragment.app.DialogFragment;

import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.dialog.BaseNiceDialog;

import java.util.Calendar;

public class FutureDatePickerDialogFragment extends DialogFragment {
    protected FutureDay365DatePicker mDay365Picker;
    protected TextView mDecideButton;
    protected TextView mCancelButton;

    /**
     * All five start at -1 so onCreateView can tell whether setSelectedDate ran before the view
     * existed; only a year above zero counts as set.
     */
    private int mSelectedYear = -1;
    private int mSelectedMonth = -1;
    private int mSelectedDay = -1;
    private int mSelectedHour = -1;
    private int mSelectedMin = -1;
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is built.
     */
    private boolean mIsShowAnimation = true;
    private FutureDatePickerDialogFragment.OnDay365ChooseListener mOnDay365ChooseListener;
    private BaseNiceDialog.OnDismissListener onDismissListener;
    /**
     * Applied once in onCreateView; calling setTitle after the view exists does not change the
     * shown text.
     */
    private String title;

    public void setOnDateChooseListener(FutureDatePickerDialogFragment.OnDay365ChooseListener onDay365ChooseListener) {
        this.mOnDay365ChooseListener = onDay365ChooseListener;
    }

    public void showAnimation(boolean isShowAnimation) {
        mIsShowAnimation = isShowAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_future_date, container);
        mDay365Picker = v.findViewById(R.id.dayPicker_dialog);
        mCancelButton = v.findViewById(R.id.btn_dialog_date_cancel);
        mDecideButton = v.findViewById(R.id.btn_dialog_date_decide);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setText(title);
        }
        mDay365Picker.setShowCurtainBorder(false);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDecideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without it, confirm just closes the dialog. Hour and
                // minute arrive as strings built by the picker.
                if (mOnDay365ChooseListener != null) {
                    mOnDay365ChooseListener.onDay365Choose(mDay365Picker.getAllday(), mDay365Picker.getHour(), mDay365Picker.getMinute());
                }
                // Closing here also triggers onDismiss, so a dismiss listener fires after the
                // choose listener.
                dismiss();
            }
        });

        // Calendar months are zero-based, hence the +1. The picker exists at this point, so the
        // current hour and minute go to it and the day wheel resets to today, unless values were
        // set through setSelectedDate before the view was created.
        if (mSelectedYear > 0) {
            setSelectedDate();
        } else {
            Calendar calendar = Calendar.getInstance();
            setSelectedDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        }
        // Runs after the buttons are wired and the time is applied, so a subclass override sees
        // the set-up views and can overwrite those settings.
        initChild();
        return v;
    }

    public FutureDatePickerDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // DialogFragment later sets the view returned from onCreateView as the dialog's content,
        // so the visible UI comes from dialog_future_date.
        Dialog dialog = new Dialog(getActivity(), R.style.DatePickerBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date);
        // 点击外部可关闭
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Written into the same attributes object that lp refers to below, so setAttributes
            // applies it together with gravity, width and dim.
            if (mIsShowAnimation) {
                window.getAttributes().windowAnimations = R.style.DialogBottomTranslateAnim;//添加动画
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // With FLAG_DIM_BEHIND added below, what lies behind the dialog is dimmed by this
            // amount, on a scale from 0 (none) to 1 (fully dark).
            lp.dimAmount = 0.35f;//阴影大小
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * Before the view exists, the values are only stored, and onCreateView applies them. Once
     * applied, only hour and minute reach the picker, and the day wheel is
     * reset to today.
     */
    public void setSelectedDate(int selectedYear, int selectedMonth, int selectedDay, int selectedHour, int selectedMin) {
        mSelectedYear = selectedYear;
        mSelectedMonth = selectedMonth;
        mSelectedDay = selectedDay;
        mSelectedHour = selectedHour;
        mSelectedMin = selectedMin;
        if (mDay365Picker != null) {
            mDay365Picker.setDate(selectedHour, selectedMin);
        }
    }

    /**
     * Reapplies the stored hour and minute once the picker exists; onCreateView calls it when a
     * date was set early.
     */
    private void setSelectedDate() {
        if (mDay365Picker != null) {
            mDay365Picker.setDate(mSelectedHour, mSelectedMin);
        }
    }

    /**
     * Empty hook for subclasses, called at the end of onCreateView.
     */
    protected void initChild() {

    }

    /**
     * Takes BaseNiceDialog's listener type, not the nested OnDismissListener below; returns this
     * for chaining.
     */
    public FutureDatePickerDialogFragment setOnDismissListener(BaseNiceDialog.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Gets the day wheel's value as a long, and hour and minute as strings from
     * FutureDay365DatePicker.
     */
    public interface OnDay365ChooseListener {
        void onDay365Choose(long allDay, String hour, String min);
    }


    public interface OnDismissListener {
        void onDismiss();
    }
}
