/*
 * Shows a bottom-anchored dialog with a single string wheel filled from the fragment arguments. On
 * confirm, it hands the wheel's current value to an OnChooseListener and then dismisses. The data
 * must be stored in the arguments under DATA_KEY as a string ArrayList before the fragment is
 * shown. onCreateDialog builds the window, and onCreateView fills and wires the wheel.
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
import androidx.fragment.app.DialogFragment;

import com.jallalia.lib.widget.R;
import com.jallalia.lib.widget.datepicker.WheelPicker;

import java.util.List;

public class PickerDialogFragment extends DialogFragment {
    private WheelPicker<String> mPicker;
    protected TextView mDecideButton;
    protected TextView mCancelButton;

    private List<String> list;
    /**
     * Read only in onCreateDialog, so set it before showing.
     */
    private boolean mIsShowAnimation = true;
    private PickerDialogFragment.OnChooseListener mOnChooseListener;
    /**
     * Arguments key for the string list read in onCreateView.
     */
    public static final String DATA_KEY = "string_list";

    public void setOnChooseListener(PickerDialogFragment.OnChooseListener onChooseListener) {
        this.mOnChooseListener = onChooseListener;
    }

    public void showAnimation(boolean isShowAnimation) {
        mIsShowAnimation = isShowAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_wheel_picker, container);
        // getArguments returns null when no arguments were set, which makes this line throw; a
        // missing key yields null, passed to setDataList as is.
        list = getArguments().getStringArrayList(DATA_KEY);
        mPicker = v.findViewById(R.id.picker_dialog);
        mPicker.setDataList(list);
        mCancelButton = v.findViewById(R.id.btn_dialog_date_cancel);
        mDecideButton = v.findViewById(R.id.btn_dialog_date_decide);

        mPicker.setShowCurtainBorder(false);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDecideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the confirm button only closes the dialog.
                if (mOnChooseListener != null) {
                    mOnChooseListener.onChoose(mPicker.getValue());
                }
                dismiss();
            }
        });
        // Runs last, after the wheel is filled and both buttons are wired, so a subclass can
        // override those settings.
        initChild();
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // DialogFragment sets the view from onCreateView as the dialog's content, so
        // dialog_wheel_picker is what shows.
        Dialog dialog = new Dialog(getActivity(), R.style.DatePickerBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date);
        // 点击外部可关闭
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            if (mIsShowAnimation) {
                window.getAttributes().windowAnimations = R.style.DialogBottomTranslateAnim;//添加动画
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.35f;//阴影大小
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    protected void initChild() {

    }

    public interface OnChooseListener {
        void onChoose(String data);
    }
}
