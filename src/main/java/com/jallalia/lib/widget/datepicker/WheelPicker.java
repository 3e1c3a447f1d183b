/*
 * Draws a list's items as a vertical wheel and turns touch into an offset that always comes to
 * rest on a whole item. mScrollOffsetY is the one state shared by drawing, touch and animation:
 * onDraw maps it to the rows around the middle, dragging moves it directly, and a Scroller drives
 * it during flings and snaps. mScrollerRunnable carries the Scroller's motion frame by frame and
 * calls settle when the animation ends. settle turns the resting offset into mCurrentPosition and
 * reports a change to the OnWheelChangeListener. Row height comes from onSizeChanged, so offsets
 * set before the first layout are 0 until that call rebuilds them from mCurrentPosition.
 */
package com.jallalia.lib.widget.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.jallalia.lib.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of items: the item in the middle is the selected one, drawn larger and in its
 * own colour between the curtain's borders; items fade towards the edges. Flinging or dragging
 * turns the wheel, and it always settles on an item, reported to the OnWheelChangeListener.
 *
 * @param <T> the item type; items are shown through toString()
 */
public class WheelPicker<T> extends View {
    /**
     * Holds the list given to setDataList as it is, never null. An empty list draws only the
     * curtain and ignores touches.
     */
    private List<T> mDataList = new ArrayList<>();

    private int mTextColor;
    private int mTextSize;
    private boolean mIsTextGradual;
    private int mSelectedItemTextColor;
    private int mSelectedItemTextSize;
    private String mIndicatorText;
    private int mIndicatorTextColor;
    private int mIndicatorTextSize;
    private String mItemMaximumWidthText;
    /**
     * Rows shown above and below the middle one; 2 gives 2 * 2 + 1 = 5 visible rows.
     */
    private int mHalfVisibleItemCount;
    private int mItemWidthSpace;
    private int mItemHeightSpace;
    private boolean mIsZoomInSelectedItem;
    private boolean mIsShowCurtain;
    private int mCurtainColor;
    private boolean mIsShowCurtainBorder;
    private int mCurtainBorderColor;
    private boolean mIsCyclic;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mSelectedItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    /**
     * Set by computeTextSize; onMeasure uses them, and onDraw uses the width to place the
     * indicator.
     */
    private int mTextMaxWidth;
    private int mTextMaxHeight;
    /**
     * Row height from onSizeChanged, at least 1 after layout and 0 before it.
     */
    private int mItemHeight;
    private final Rect mDrawnRect = new Rect();
    private final Rect mSelectedItemRect = new Rect();

    private int mCurrentPosition;
    /** How far the wheel has turned, in px: item i sits at i * mItemHeight. */
    private int mScrollOffsetY;
    /**
     * Bounds for dragging and flinging: from 0 to the last item's offset, or the whole int range
     * when cyclic.
     */
    private int mMinFlingY;
    private int mMaxFlingY;
    /**
     * Y of the last applied touch point, so that each move adds only its own delta.
     */
    private int mLastDownY;
    /**
     * True when a touch-down stopped a running animation, so that the following up event is not
     * taken as a tap.
     */
    private boolean mIsAbortScroller;
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mTouchSlop;
    /**
     * Set once the finger passes the touch slop; until then the gesture counts as a tap.
     */
    private boolean mDragged;

    private OnWheelChangeListener<T> mOnWheelChangeListener;

    /**
     * Each animation frame copies the Scroller's position into the offset and posts itself again.
     * Once the Scroller is done, it calls settle, which publishes the item the wheel stopped on.
     */
    private final Runnable mScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScrollOffsetY = mScroller.getCurrY();
                postInvalidate();
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs must run before initPaint, which copies the sizes and colours that initAttrs
        // reads into the three paints.
        initAttrs(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        initPaint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The indicator's colour and size fall back to the selected colour and the item size, so
        // those two fields must be read first.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        mTextSize = a.getDimensionPixelSize(R.styleable.WheelPicker_itemTextSize,
                getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize));
        mTextColor = a.getColor(R.styleable.WheelPicker_itemTextColor, Color.BLACK);
        mIsTextGradual = a.getBoolean(R.styleable.WheelPicker_textGradual, true);
        mIsCyclic = a.getBoolean(R.styleable.WheelPicker_wheelCyclic, false);
        mHalfVisibleItemCount = a.getInteger(R.styleable.WheelPicker_halfVisibleItemCount, 2);
        mItemMaximumWidthText = a.getString(R.styleable.WheelPicker_itemMaximumWidthText);
        mSelectedItemTextColor = a.getColor(R.styleable.WheelPicker_selectedTextColor,
                ContextCompat.getColor(context, R.color.com_ycuwq_datepicker_selectedTextColor));
        mSelectedItemTextSize = a.getDimensionPixelSize(R.styleable.WheelPicker_selectedTextSize,
                getResources().getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize));
        // Taken as given here; it becomes an offset only in onSizeChanged.
        mCurrentPosition = a.getInteger(R.styleable.WheelPicker_currentItemPosition, 0);
        mItemWidthSpace = a.getDimensionPixelSize(R.styleable.WheelPicker_itemWidthSpace,
                getResources().getDimensionPixelOffset(R.dimen.WheelItemWidthSpace));
        mItemHeightSpace = a.getDimensionPixelSize(R.styleable.WheelPicker_itemHeightSpace,
                getResources().getDimensionPixelOffset(R.dimen.WheelItemHeightSpace));
        mIsZoomInSelectedItem = a.getBoolean(R.styleable.WheelPicker_zoomInSelectedItem, true);
        mIsShowCurtain = a.getBoolean(R.styleable.WheelPicker_wheelCurtain, true);
        mCurtainColor = a.getColor(R.styleable.WheelPicker_wheelCurtainColor, Color.parseColor("#303d3d3d"));
        mIsShowCurtainBorder = a.getBoolean(R.styleable.WheelPicker_wheelCurtainBorder, true);
        mCurtainBorderColor = a.getColor(R.styleable.WheelPicker_wheelCurtainBorderColor,
                ContextCompat.getColor(context, R.color.com_ycuwq_datepicker_divider));
        mIndicatorText = a.getString(R.styleable.WheelPicker_indicatorText);
        mIndicatorTextColor = a.getColor(R.styleable.WheelPicker_indicatorTextColor, mSelectedItemTextColor);
        mIndicatorTextSize = a.getDimensionPixelSize(R.styleable.WheelPicker_indicatorTextSize, mTextSize);
        a.recycle();
    }

    /**
     * Item and selected-item text is centred on its x, while the indicator is left-aligned so that
     * it starts at its x.
     */
    private void initPaint() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mSelectedItemPaint.setStyle(Paint.Style.FILL);
        mSelectedItemPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedItemPaint.setColor(mSelectedItemTextColor);
        mSelectedItemPaint.setTextSize(mSelectedItemTextSize);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setTextAlign(Paint.Align.LEFT);
        mIndicatorPaint.setColor(mIndicatorTextColor);
        mIndicatorPaint.setTextSize(mIndicatorTextSize);
    }

    /** The widest and tallest item text, from which the view measures itself. */
    private void computeTextSize() {
        mTextMaxWidth = 0;
        mTextMaxHeight = 0;
        if (mDataList.isEmpty()) {
            return;
        }
        // Measured at the larger of the two sizes so that the zoomed middle item fits; mPaint goes
        // back to the item size at the end.
        mPaint.setTextSize(Math.max(mSelectedItemTextSize, mTextSize));
        // When the sample text is set, only its width counts and the items themselves are not
        // measured.
        if (!TextUtils.isEmpty(mItemMaximumWidthText)) {
            mTextMaxWidth = (int) mPaint.measureText(mItemMaximumWidthText);
        } else {
            for (T item : mDataList) {
                mTextMaxWidth = Math.max(mTextMaxWidth, (int) mPaint.measureText(String.valueOf(item)));
            }
        }
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The height comes from the font's top-to-bottom metrics, not from the item texts.
        mTextMaxHeight = (int) (metrics.bottom - metrics.top);
        mPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the widest text plus spacing, and the tallest text plus spacing times
        // the visible rows. For example, text height 40, spacing 20 and half count 2 give (40 +
        // 20) * 5 = 300 px before padding. resolveSize lets an exact or capped parent spec win.
        int width = mTextMaxWidth + mItemWidthSpace;
        int height = (mTextMaxHeight + mItemHeightSpace) * getVisibleItemCount();
        if (mIndicatorText != null) {
            // The label's width counts twice because the items stay centred: room on the right
            // holds the label, and the same room on the left keeps the centre in the middle.
            width += (int) mIndicatorPaint.measureText(mIndicatorText) * 2;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawnRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Row height shares the padded height among the visible rows, so 500 px over 5 rows gives
        // 100. The selected band is that one row around the vertical centre: 200 to 300 when the
        // centre is 250.
        mItemHeight = Math.max(1, mDrawnRect.height() / getVisibleItemCount());
        mSelectedItemRect.set(getPaddingLeft(), mDrawnRect.centerY() - mItemHeight / 2,
                getWidth() - getPaddingRight(), mDrawnRect.centerY() + mItemHeight / 2);
        // The limits depend on row height, so they are redone here. The offset is rebuilt so that
        // the current item sits in the middle at the new size.
        computeFlingLimit();
        mScrollOffsetY = mCurrentPosition * mItemHeight;
    }

    private int getVisibleItemCount() {
        return mHalfVisibleItemCount * 2 + 1;
    }

    private void computeFlingLimit() {
        mMinFlingY = mIsCyclic ? Integer.MIN_VALUE : 0;
        // For example, 10 items of 100 px allow offsets from 0 to 900, and an empty list gives 0
        // to 0.
        mMaxFlingY = mIsCyclic ? Integer.MAX_VALUE : Math.max(0, (mDataList.size() - 1) * mItemHeight);
    }

    /**
     * Wraps any position, negative ones included, into 0..size-1. With 10 items, -1 gives 9 and 23
     * gives 3; an empty list gives 0.
     */
    private int fixItemPosition(int position) {
        int size = mDataList.size();
        if (size == 0) {
            return 0;
        }
        position = position % size;
        return position < 0 ? position + size : position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The curtain steps leave mPaint in the curtain's colour and style, so the row loop sets
        // mTextColor again for each side row.
        if (mIsShowCurtain) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCurtainColor);
            canvas.drawRect(mSelectedItemRect, mPaint);
        }
        if (mIsShowCurtainBorder) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(mCurtainBorderColor);
            canvas.drawLine(mSelectedItemRect.left, mSelectedItemRect.top, mSelectedItemRect.right, mSelectedItemRect.top, mPaint);
            canvas.drawLine(mSelectedItemRect.left, mSelectedItemRect.bottom, mSelectedItemRect.right, mSelectedItemRect.bottom, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mDataList.isEmpty() || mItemHeight <= 0) {
            return;
        }
        int centerX = mDrawnRect.centerX();
        int drawnCenter = mDrawnRect.centerY();
        // floorDiv keeps the row at or below the offset even for negative cyclic offsets. Offset
        // 250 with 100 px rows gives row 2 and 50 px into it; offset -50 gives row -1 and 50.
        int firstIndex = Math.floorDiv(mScrollOffsetY, mItemHeight);
        int offsetInItem = mScrollOffsetY - firstIndex * mItemHeight;
        // One row beyond the half count is drawn on each side, so rows partly scrolled into view
        // at the edges appear.
        for (int i = -mHalfVisibleItemCount - 1; i <= mHalfVisibleItemCount + 1; i++) {
            int index = firstIndex + i;
            // Cyclic indexes wrap; otherwise rows past either end of the list stay blank.
            if (mIsCyclic) {
                index = fixItemPosition(index);
            } else if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            String text = String.valueOf(mDataList.get(index));
            // With offset 250 and 100 px rows, row 2 is centred 50 px above the middle and row 3
            // is centred 50 px below it.
            int itemCenterY = drawnCenter + i * mItemHeight - offsetInItem;
            int distance = Math.abs(itemCenterY - drawnCenter);
            float fraction = Math.min(1f, (float) distance / mItemHeight);
            Paint paint;
            // A row within half a row of the middle uses the selected paint. With zoom on, its
            // size is item size + (selected size - item size) * (1 - distance / row height). Sizes
            // 14 and 20 at 25 px from the middle with 100 px rows give 14 + 6 * 0.75 = 18.5.
            if (distance < mItemHeight / 2) {
                paint = mSelectedItemPaint;
                if (mIsZoomInSelectedItem) {
                    paint.setTextSize(mTextSize + (mSelectedItemTextSize - mTextSize) * (1 - fraction));
                } else {
                    paint.setTextSize(mSelectedItemTextSize);
                }
            } else {
                paint = mPaint;
                paint.setColor(mTextColor);
                paint.setTextSize(mTextSize);
                if (mIsTextGradual) {
                    // Side rows fade over (half count + 1) rows. With half count 2 and 100 px
                    // rows, a row 200 px away gets 255 * (1 - 200 / 300) = 85.
                    float range = (float) (mHalfVisibleItemCount + 1) * mItemHeight;
                    int alpha = (int) (255 * Math.max(0f, 1f - distance / range));
                    paint.setAlpha(alpha);
                }
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
            // the row's centre.
            float baseline = itemCenterY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, centerX, baseline, paint);
            // Reset after each row so that the shared paint is left opaque.
            mPaint.setAlpha(255);
        }
        if (!TextUtils.isEmpty(mIndicatorText)) {
            Paint.FontMetrics fm = mIndicatorPaint.getFontMetrics();
            float baseline = drawnCenter - (fm.ascent + fm.descent) / 2;
            // The label starts at the right edge of the widest item and sits on the middle row's
            // baseline.
            canvas.drawText(mIndicatorText, centerX + mTextMaxWidth / 2f, baseline, mIndicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled or empty, touches get the default View handling and the wheel does not
        // move.
        if (!isEnabled() || mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the gesture away while the wheel is
                    // dragged; the parent is released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Touching a moving wheel stops it where it is, and the flag keeps the coming up
                // event from counting as a tap.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mIsAbortScroller = true;
                } else {
                    mIsAbortScroller = false;
                }
                // The pending frame is dropped too, so settle does not run for the stopped
                // animation.
                removeCallbacks(mScrollerRunnable);
                mTracker.clear();
                mDragged = false;
                mLastDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving up gives a positive move and a larger offset, which turns the
                // wheel toward later items.
                int move = mLastDownY - (int) event.getY();
                // Nothing moves until the finger passes the slop from the down point; after that
                // every move is applied.
                if (!mDragged && Math.abs(move) < mTouchSlop) {
                    break;
                }
                mDragged = true;
                mLastDownY = (int) event.getY();
                mScrollOffsetY = clamp(mScrollOffsetY + move);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (!mDragged && !mIsAbortScroller) {
                    // A tap above or below the middle turns the wheel to the tapped item.
                    int steps = Math.round((event.getY() - mDrawnRect.centerY()) / (float) mItemHeight);
                    // A tap 180 px below the middle with 100 px rows gives round(1.8) = 2 rows
                    // down; scrollTo then snaps and bounds the target.
                    scrollTo(mScrollOffsetY + steps * mItemHeight);
                } else {
                    // Velocity is in px per second, capped at the system maximum.
                    mTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        // The velocity is negated because an upward fling has a negative y
                        // velocity but must grow the offset. The fling's end is moved to the
                        // nearest row, so the wheel stops aligned.
                        mScroller.fling(0, mScrollOffsetY, 0, -velocity, 0, 0, mMinFlingY, mMaxFlingY);
                        mScroller.setFinalY(nearestItemOffset(mScroller.getFinalY()));
                        postOnAnimation(mScrollerRunnable);
                    } else {
                        // Too slow to fling, so the wheel snaps to the nearest row from where the
                        // finger let go.
                        scrollTo(mScrollOffsetY);
                    }
                }
                // The tracker is released after each gesture, and the next down obtains a new one.
                mTracker.recycle();
                mTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // A cancelled gesture only snaps; it is never treated as a tap or a fling.
                scrollTo(mScrollOffsetY);
                if (mTracker != null) {
                    mTracker.recycle();
                    mTracker = null;
                }
                break;
        }
        // Returning true keeps every later event of the gesture coming to this view.
        return true;
    }

    /**
     * In cyclic mode the bounds are the int extremes, so this leaves the offset unchanged.
     */
    private int clamp(int offset) {
        return Math.max(mMinFlingY, Math.min(mMaxFlingY, offset));
    }

    private int nearestItemOffset(int offset) {
        // With 100 px rows, 260 gives 300 and 249 gives 200; the result is then kept within the
        // fling bounds.
        return clamp(Math.round(offset / (float) mItemHeight) * mItemHeight);
    }

    /** Turns the wheel smoothly to the item nearest the given offset. */
    private void scrollTo(int offset) {
        int target = nearestItemOffset(offset);
        // A 250 ms animation from the present offset; settle runs when it ends.
        mScroller.startScroll(0, mScrollOffsetY, 0, target - mScrollOffsetY, 250);
        postOnAnimation(mScrollerRunnable);
    }

    /** The wheel has stopped: its middle item becomes the selected one. */
    private void settle() {
        if (mItemHeight <= 0 || mDataList.isEmpty()) {
            return;
        }
        // Rounds the offset to a row and wraps it, so cyclic offsets far from zero still name a
        // list item. The listener hears only of a change.
        int position = fixItemPosition(Math.round(mScrollOffsetY / (float) mItemHeight));
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mOnWheelChangeListener != null) {
                mOnWheelChangeListener.onWheelSelected(mDataList.get(position), position);
            }
        }
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> dataList) {
        // A null list becomes an empty one. A current position past the new end moves to the last
        // item, so 12 with 5 items becomes 4, and an empty list gives 0.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        if (mCurrentPosition >= mDataList.size()) {
            mCurrentPosition = Math.max(0, mDataList.size() - 1);
        }
        computeTextSize();
        computeFlingLimit();
        // Before the first layout the row height is 0, so this gives 0 until onSizeChanged sets
        // the offset again.
        mScrollOffsetY = mCurrentPosition * mItemHeight;
        requestLayout();
        invalidate();
    }

    /** The selected item, or null when the wheel is empty. */
    public T getValue() {
        if (mDataList.isEmpty()) {
            return null;
        }
        return mDataList.get(fixItemPosition(mCurrentPosition));
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        setCurrentPosition(currentPosition, true);
    }

    /**
     * Selects the item at currentPosition (a position outside the list is ignored) and reports it to
     * the OnWheelChangeListener; smoothScroll turns the wheel to it instead of jumping.
     */
    public synchronized void setCurrentPosition(int currentPosition, boolean smoothScroll) {
        // An unchanged position also returns here, so the listener is not called for it again.
        if (currentPosition < 0 || currentPosition >= mDataList.size() || currentPosition == mCurrentPosition) {
            return;
        }
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        removeCallbacks(mScrollerRunnable);
        // Before any layout (row height 0) the wheel jumps, whatever smoothScroll says.
        if (smoothScroll && mItemHeight > 0) {
            mScroller.startScroll(0, mScrollOffsetY, 0, (currentPosition - mCurrentPosition) * mItemHeight, 250);
            // The end is pinned to the target row's offset. mCurrentPosition is set at once, so
            // when settle runs at the end it finds no change, and the listener hears of it only
            // from the call below.
            mScroller.setFinalY(currentPosition * mItemHeight);
            postOnAnimation(mScrollerRunnable);
            mCurrentPosition = currentPosition;
        } else {
            mCurrentPosition = currentPosition;
            mScrollOffsetY = currentPosition * mItemHeight;
            invalidate();
        }
        // The listener is called right away on both paths, before any animation finishes.
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelSelected(mDataList.get(currentPosition), currentPosition);
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> onWheelChangeListener) {
        mOnWheelChangeListener = onWheelChangeListener;
    }

    /** The text whose width is taken as every item's width. */
    public void setItemMaximumWidthText(String itemMaximumWidthText) {
        mItemMaximumWidthText = itemMaximumWidthText;
        // The width sample changes the measured size, so the view is measured again.
        computeTextSize();
        requestLayout();
        invalidate();
    }

    public void setTextColor(@ColorInt int textColor) {
        mTextColor = textColor;
        mPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        mPaint.setTextSize(textSize);
        computeTextSize();
        requestLayout();
        invalidate();
    }

    public void setTextGradual(boolean textGradual) {
        mIsTextGradual = textGradual;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        // Stops any animation and settles first, so the row the wheel stands on becomes current.
        // The offset is then set to that row's exact place, which also brings it back within
        // 0..last when cyclic mode is turned off.
        mIsCyclic = cyclic;
        computeFlingLimit();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        removeCallbacks(mScrollerRunnable);
        settle();
        mScrollOffsetY = mCurrentPosition * mItemHeight;
        invalidate();
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        // Takes effect only through a new layout, where onMeasure uses the new row count.
        mHalfVisibleItemCount = halfVisibleItemCount;
        requestLayout();
    }

    public void setSelectedItemTextColor(@ColorInt int selectedItemTextColor) {
        mSelectedItemTextColor = selectedItemTextColor;
        mSelectedItemPaint.setColor(selectedItemTextColor);
        invalidate();
    }

    public void setSelectedItemTextSize(int selectedItemTextSize) {
        mSelectedItemTextSize = selectedItemTextSize;
        // The selected size also feeds the measured text size, so the view is measured again.
        mSelectedItemPaint.setTextSize(selectedItemTextSize);
        computeTextSize();
        requestLayout();
        invalidate();
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mItemWidthSpace = itemWidthSpace;
        requestLayout();
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mItemHeightSpace = itemHeightSpace;
        requestLayout();
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mIsZoomInSelectedItem = zoomInSelectedItem;
        invalidate();
    }

    public void setShowCurtain(boolean showCurtain) {
        mIsShowCurtain = showCurtain;
        invalidate();
    }

    public void setCurtainColor(@ColorInt int curtainColor) {
        mCurtainColor = curtainColor;
        invalidate();
    }

    public boolean isShowCurtainBorder() {
        return mIsShowCurtainBorder;
    }

    public void setShowCurtainBorder(boolean showCurtainBorder) {
        mIsShowCurtainBorder = showCurtainBorder;
        invalidate();
    }

    public void setCurtainBorderColor(@ColorInt int curtainBorderColor) {
        mCurtainBorderColor = curtainBorderColor;
        invalidate();
    }

    /** A fixed label drawn right of the selected item (e.g. a unit). */
    public void setIndicatorText(String indicatorText) {
        // The label's width enters onMeasure, so a layout is requested.
        mIndicatorText = indicatorText;
        requestLayout();
        invalidate();
    }

    public void setIndicatorTextColor(@ColorInt int indicatorTextColor) {
        mIndicatorTextColor = indicatorTextColor;
        mIndicatorPaint.setColor(indicatorTextColor);
        invalidate();
    }

    public void setIndicatorTextSize(int indicatorTextSize) {
        mIndicatorTextSize = indicatorTextSize;
        mIndicatorPaint.setTextSize(indicatorTextSize);
        requestLayout();
        invalidate();
    }

    /**
     * Receives the item and its list position, both from settle after the wheel stops and directly
     * from setCurrentPosition.
     */
    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }
}
