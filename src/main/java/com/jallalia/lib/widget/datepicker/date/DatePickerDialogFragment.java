/*
 * Shows a Day365DatePicker in a dialog pinned to the bottom of the screen at full width with a
 * dimmed background. Cancel only dismisses, while confirm hands the picker's day, hour and minute
 * strings to the listener and then dismisses. A preset date may be given before or after the view
 * exists: it is stored in fields and either pushed straight to the picker or applied when
 * onCreateView runs. Subclasses extend the view through initChild, which is called last in
 * onCreateView.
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

import androidx.fragment.app.DialogFragment;

import com.jallalia.lib.widget.R;

/**
 * 日期选择器dialog
 */
public class DatePickerDialogFragment extends DialogFragment{

    protected Day365DatePicker mDay365Picker ;
    protected TextView mCancelButton;
    protected TextView mDecideButton;
    /**
     * -1 means no date was preset; onCreateView applies a preset only when the year is above zero.
     */
    private int mSelectedYear = -1;
    private int mSelectedMonth = -1;
    private int mSelectedDay  = -1;
    private int mSelectedHour = -1;
    private int mSelectedMin = -1;
    /**
     * Read in onCreateDialog, so showAnimation must be called before the dialog is created to take
     * effect.
     */
    private boolean mIsShowAnimation = true;

    private OnDay365ChooseListener mOnDay365ChooseListener ;

    public interface OnDay365ChooseListener {
        void onDay365Choose(String day, String hour, String minu) ;
    }

    public void setOnDateChooseListener(OnDay365ChooseListener listener) {
        mOnDay365ChooseListener = listener ;
    }

    public void showAnimation(boolean isShowAnimation) {
        mIsShowAnimation = isShowAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date, container);

        mDay365Picker = (Day365DatePicker) view.findViewById(R.id.dayPicker_dialog);
        mCancelButton = (TextView) view.findViewById(R.id.btn_dialog_date_cancel);
        mDecideButton = (TextView) view.findViewById(R.id.btn_dialog_date_decide);
        mDay365Picker.setShowCurtainBorder(false);

        //取消按钮事件
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //确定按钮事件
        mDecideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDay365ChooseListener != null) {
                    // The picker's values are read at the moment of confirming, before dismiss
                    // runs.
                    mOnDay365ChooseListener.onDay365Choose(mDay365Picker.getAllday(), mDay365Picker.getHour(), mDay365Picker.getMinute()) ;
                }
                dismiss();
            }
        });

        // Covers setSelectedDate calls made before the picker existed, when the public setter
        // could only store the values.
        if (mSelectedYear > 0) {
            setSelectedDate();
        }
        initChild();

        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.DatePickerBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        // 设置宽度为屏宽, 靠近屏幕底部。
        Window window = dialog.getWindow();
        if (window != null) {
            if(mIsShowAnimation) {
                final WindowManager.LayoutParams windowParams = window.getAttributes();
                // Takes effect through the setAttributes call below rather than on its own.
                windowParams.windowAnimations = R.style.DialogBottomTranslateAnim;
                // 设置显示动画
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Dims the content behind to 35%; this applies only because FLAG_DIM_BEHIND is added
            // below.
            lp.dimAmount = 0.35f ;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) ;
        }

        return dialog;
    }

    public void setSelectedDate(int selectedYear, int selectedMonth, int selectedDay, int selectedHour, int selectedMin) {
        mSelectedYear = selectedYear ;
        mSelectedMonth = selectedMonth ;
        mSelectedDay = selectedDay ;
        mSelectedHour = selectedHour;
        mSelectedMin = selectedMin;
        // The picker is null until onCreateView runs; the stored values are applied there instead.
        if (mDay365Picker != null) {
            mDay365Picker.setDate(mSelectedYear, mSelectedMonth, mSelectedDay, selectedHour, selectedMin);
        }
    }

    private void setSelectedDate() {
        if (mDay365Picker != null) {
            mDay365Picker.setDate(mSelectedYear, mSelectedMonth, mSelectedDay, mSelectedHour, mSelectedMin);
        }
    }

    /**
     * Hook run at the end of onCreateView, after the views are bound and any preset date is
     * applied; it does nothing here.
     */
    protected void initChild() {
        //由子类重写实现
    }



}
