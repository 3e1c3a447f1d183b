/*
 * Detects the soft keyboard opening and closing by measuring the window's visible frame height on
 * each global layout of the activity's content view, and reports each change to a callback. The
 * constructor sets the window to resize for input and registers the listener; destroy()
 * unregisters it.
 */
package com.jallalia.lib.utlis;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private OnKeyboardListener onKeyboardListener;
    private View contentView;
    /**
     * Visible height at the last reported change; 0 means not yet measured, so the first layout
     * pass records a baseline.
     */
    private int originVisibleH;

    //构造函数
    public KeyboardChangeListener(Activity context, OnKeyboardListener onKeyboardListener) {
        if (context == null) return;
        //设置窗口属性
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.onKeyboardListener = onKeyboardListener;
        this.contentView = context.findViewById(android.R.id.content);
        //添加布局监听
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        //获取软键盘高度
        if (onKeyboardListener == null) return;

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int visibleH = rect.height();
        if (originVisibleH == 0) {
            originVisibleH = visibleH;
        }
        // Example: baseline 1800 px, keyboard leaves 1000, so hDiff is 800 and open is reported
        // with 800; on hiding, hDiff is -800, so close is reported with a negative height.
        int hDiff = originVisibleH - visibleH;

        //监听
        if (hDiff > 200) { //键盘打开了
            onKeyboardListener.onKeyboardChange(true, hDiff);
            originVisibleH = visibleH;
        } else if (hDiff < -200) { //键盘关闭了
            onKeyboardListener.onKeyboardChange(false, hDiff);
            originVisibleH = visibleH;
        }
    }

    //对外暴露接口
    public interface OnKeyboardListener {
        void onKeyboardChange(boolean isShowing, int keyboardHeight);
    }

    //释放
    public void destroy() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
