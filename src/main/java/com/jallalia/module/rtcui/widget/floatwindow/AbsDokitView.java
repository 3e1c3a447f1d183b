package com.jallalia.module.rtcui.widget.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A draggable float view kept by {@link DokitViewManager}. In system mode it is added to the
 * WindowManager as an overlay window; in normal mode it is added to the content frame of the
 * resumed activity. Subclasses build their content in onCreateView and get onMove/onUp while the
 * user drags it; a tap without a drag clicks the root view.
 */
public abstract class AbsDokitView {
    protected WindowManager mWindowManager;
    private Context mContext;
    private FrameLayout mRootView;
    private View mChildView;
    private boolean mIsNormalMode;
    private String mTag;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private final DokitViewLayoutParams mDokitViewLayoutParams = new DokitViewLayoutParams();

    public abstract void onCreate(Context context);

    public abstract View onCreateView(Context context, FrameLayout rootView);

    public abstract void onViewCreated(FrameLayout rootView);

    public abstract void initDokitViewLayoutParams(DokitViewLayoutParams params);

    /**
     * Builds the root and its params. A saved position (from an earlier detach of the same tag)
     * replaces the one the subclass asks for.
     */
    void performCreate(Context context, String tag, boolean normalMode, int[] savedPos) {
        mContext = context;
        mTag = tag;
        mIsNormalMode = normalMode;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        onCreate(context);
        mRootView = new FrameLayout(context);
        mChildView = onCreateView(context, mRootView);
        if (mChildView != null) {
            mRootView.addView(mChildView);
        }
        mRootView.setOnTouchListener(new DragTouchListener(context));
        onViewCreated(mRootView);
        initDokitViewLayoutParams(mDokitViewLayoutParams);
        if (savedPos != null) {
            mDokitViewLayoutParams.x = savedPos[0];
            mDokitViewLayoutParams.y = savedPos[1];
        }
        if (normalMode) {
            mFrameLayoutParams = new FrameLayout.LayoutParams(mDokitViewLayoutParams.width, mDokitViewLayoutParams.height);
            mFrameLayoutParams.gravity = Gravity.TOP | Gravity.START;
            mFrameLayoutParams.leftMargin = mDokitViewLayoutParams.x;
            mFrameLayoutParams.topMargin = mDokitViewLayoutParams.y;
        } else {
            mWindowLayoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
            mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mWindowLayoutParams.gravity = Gravity.TOP | Gravity.START;
            mWindowLayoutParams.x = mDokitViewLayoutParams.x;
            mWindowLayoutParams.y = mDokitViewLayoutParams.y;
            mWindowLayoutParams.width = mDokitViewLayoutParams.width;
            mWindowLayoutParams.height = mDokitViewLayoutParams.height;
        }
    }

    void performDestroy() {
        onDestroy();
        mChildView = null;
        mRootView = null;
    }

    /** Current position, kept by the manager so the next view of this tag opens there. */
    int[] currentPosition() {
        if (mIsNormalMode) {
            return mFrameLayoutParams == null ? null : new int[]{mFrameLayoutParams.leftMargin, mFrameLayoutParams.topMargin};
        }
        return mWindowLayoutParams == null ? null : new int[]{mWindowLayoutParams.x, mWindowLayoutParams.y};
    }

    public void onDown(int x, int y) {
    }

    /** Follows the finger: moves the window (system mode) or the margins (normal mode). */
    public void onMove(int x, int y, int dx, int dy) {
        if (mRootView == null) {
            return;
        }
        if (mIsNormalMode) {
            mFrameLayoutParams.leftMargin += dx;
            mFrameLayoutParams.topMargin += dy;
            updateViewLayout(mTag, false);
        } else {
            mWindowLayoutParams.x += dx;
            mWindowLayoutParams.y += dy;
            mWindowManager.updateViewLayout(mRootView, mWindowLayoutParams);
        }
    }

    public void onUp(int x, int y) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onEnterBackground() {
    }

    public void onEnterForeground() {
    }

    public void onDestroy() {
    }

    /** Called on every attached view when another view is attached. */
    public void onDokitViewAdd(AbsDokitView dokitView) {
    }

    public void detach() {
        DokitViewManager.getInstance().detach(this);
    }

    /** Applies the normal-mode frame params to the root again. */
    public void updateViewLayout(String tag, boolean isActivityResume) {
        if (mRootView == null || mFrameLayoutParams == null) {
            return;
        }
        mRootView.setLayoutParams(mFrameLayoutParams);
    }

    /** Re-applies the current params to the root. */
    public void invalidate() {
        if (mRootView == null) {
            return;
        }
        if (mIsNormalMode) {
            mRootView.setLayoutParams(mFrameLayoutParams);
        } else if (mRootView.getParent() != null) {
            mWindowManager.updateViewLayout(mRootView, mWindowLayoutParams);
        }
    }

    public boolean isNormalMode() {
        return mIsNormalMode;
    }

    public FrameLayout.LayoutParams getNormalLayoutParams() {
        return mFrameLayoutParams;
    }

    public WindowManager.LayoutParams getSystemLayoutParams() {
        return mWindowLayoutParams;
    }

    ViewGroup.LayoutParams getLayoutParams() {
        return mIsNormalMode ? mFrameLayoutParams : mWindowLayoutParams;
    }

    public FrameLayout getRootView() {
        return mRootView;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * A move beyond the touch slop is a drag (onDown, onMove…, onUp); anything shorter is a tap
     * and clicks the root.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private final int mTouchSlop;
        private int mStartX;
        private int mStartY;
        private int mLastX;
        private int mLastY;
        private boolean mDragging;

        DragTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = mLastX = x;
                    mStartY = mLastY = y;
                    mDragging = false;
                    onDown(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && (Math.abs(x - mStartX) > mTouchSlop || Math.abs(y - mStartY) > mTouchSlop)) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        onMove(x, y, x - mLastX, y - mLastY);
                        mLastX = x;
                        mLastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        onUp(x, y);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    mDragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
