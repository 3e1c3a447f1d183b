/*
 * onInterceptTouchEvent takes a single-finger move from the children once it is mostly vertical
 * and downward; onTouchEvent then moves and scales the view through applyOffset and reports each
 * step to OnSwipeListener. The fields mDownX, mDownY, mDeltaY and mSwiping carry one drag between
 * the two methods. On release the last vertical distance is compared with mCloseDistance to choose
 * between downSwipe and a 200 ms springBack.
 */
package com.jallalia.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A container for a full-screen picture that follows a downward drag (moving and shrinking) and
 * reports it: past a threshold, letting go closes (downSwipe); short of it, the content springs
 * back (overSwipe). A drag starts only when the OnCanSwipeListener allows it.
 */
public class MNGestureView extends RelativeLayout {
    /**
     * In dp; the constructor multiplies it by screen density, so at density 3 the threshold is 360
     * px.
     */
    private static final float CLOSE_DISTANCE_DP = 120;

    private OnSwipeListener mOnSwipeListener;
    private OnCanSwipeListener mOnCanSwipeListener;
    private float mDownX;
    private float mDownY;
    /**
     * Vertical distance of the last move from the down point; release reads it, and only
     * setViewDefault sets it back to 0.
     */
    private float mDeltaY;
    /**
     * True from the move that starts a drag until release, cancel or resume.
     */
    private boolean mSwiping;
    private final int mTouchSlop;
    private final float mCloseDistance;

    public MNGestureView(Context context) {
        this(context, null);
    }

    public MNGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MNGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCloseDistance = CLOSE_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnGestureListener(OnCanSwipeListener onCanSwipeListener) {
        mOnCanSwipeListener = onCanSwipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Gestures with more than one finger are left to the children.
                if (ev.getPointerCount() > 1) {
                    return false;
                }
                float dy = ev.getRawY() - mDownY;
                float dx = ev.getRawX() - mDownX;
                // Downward past the touch slop and at least twice as vertical as horizontal: dy 40
                // with dx 15 is taken (40 > 30), with dx 25 it is not.
                if (dy > mTouchSlop && Math.abs(dy) > Math.abs(dx) * 2
                        && (mOnCanSwipeListener == null || mOnCanSwipeListener.canSwipe())) {
                    mSwiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Reached when no child took the down event; returning true keeps the rest of the
            // gesture coming here.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here no direction ratio is checked, only the downward slop; smaller moves are
                // consumed without moving anything.
                if (!mSwiping) {
                    float dy = event.getRawY() - mDownY;
                    if (dy > mTouchSlop && (mOnCanSwipeListener == null || mOnCanSwipeListener.canSwipe())) {
                        mSwiping = true;
                    } else {
                        return true;
                    }
                }
                mDeltaY = event.getRawY() - mDownY;
                float deltaX = event.getRawX() - mDownX;
                applyOffset(deltaX, mDeltaY);
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwiping(mDeltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // With mCloseDistance 360, letting go at 400 calls downSwipe and leaves the
                    // view moved and shrunk; at 200 it springs back.
                    if (mDeltaY > mCloseDistance) {
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.downSwipe();
                        }
                    } else {
                        springBack();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void applyOffset(float deltaX, float deltaY) {
        // Shrinks with the share of the view's height dragged, kept between 0.5 and 1: height 2000
        // and deltaY 500 give 0.75, 1000 or more give 0.5, upward gives 1. A height of 0 counts as
        // 1.
        float scale = 1f - Math.max(0f, Math.min(deltaY / (getHeight() <= 0 ? 1 : getHeight()), 0.5f));
        setTranslationX(deltaX);
        // Horizontal offset follows the finger either way; vertical never goes above the start.
        setTranslationY(Math.max(0, deltaY));
        setScaleX(scale);
        setScaleY(scale);
    }

    private void springBack() {
        final float startX = getTranslationX();
        final float startY = getTranslationY();
        // Scales both starting offsets by a factor running from 1 to 0, so size returns with
        // position; overSwipe fires on the frame whose value is 0.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            applyOffset(startX * f, startY * f);
            if (f == 0f && mOnSwipeListener != null) {
                mOnSwipeListener.overSwipe();
            }
        });
        animator.start();
    }

    /** Puts the content back in place at once. */
    public void setViewDefault() {
        mDeltaY = 0;
        applyOffset(0, 0);
    }

    /** Puts the content back in place and ends any drag, e.g. when the screen comes back. */
    public void resume() {
        mSwiping = false;
        setViewDefault();
    }

    public interface OnSwipeListener {
        /** Let go past the threshold: the screen should close. */
        void downSwipe();

        /** The drag moved: deltaY px down from where it started. */
        void onSwiping(float deltaY);

        /** Let go short of the threshold: the content is back in place. */
        void overSwipe();
    }

    public interface OnCanSwipeListener {
        boolean canSwipe();
    }
}
