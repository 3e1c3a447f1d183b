/*
 * Lets the user select a range of a TextView's text with two draggable handles, each drawn as a
 * View inside its own PopupWindow. The current range is reported to an OnTextSelectListener, along
 * with show and dismiss events for the caller's popup. A static waitingHelper holds the one helper
 * whose selection is showing or pending: showing a new selection destroys the previous one, and
 * the static methods act only on it. Touch listeners record the last touch position, and a long
 * click selects all text at that position. A scroll hides the handles, and the next pre-draw pass
 * re-shows them after a short delay.
 */
package com.jallalia.module.im.widget.selecttexthelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallalia.module.im.R;
import com.jallalia.module.im.ui.chat.ChatActivity;
import com.jallalia.module.im.ui.favorite.FavoriteDetailActivity;
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity;
import com.jallalia.utlis.DensityUtil;
import com.jallalia.utlis.Utils;
import com.tencent.mars.xlog.Mloger;

public class SelectableTextHelper {

    private static final String TAG = "SelectableTextHelper";
    /**
     * showSelectView selects this many characters from the touched offset, so a tap resolving to
     * offset 5 selects 5..6.
     */
    private static final int DEFAULT_SELECTION_LENGTH = 1;
    /**
     * Delay in milliseconds before the handles and the listener's popup reappear after a scroll,
     * posted from the pre-draw listener.
     */
    private static final int DEFAULT_SHOW_DURATION = 100;

    private TextView mTextView;
    private View longClickTarget;
    /**
     * Set when a scroll hid the handles while the selection stayed logically visible; the pre-draw
     * listener clears it and posts the re-show.
     */
    private boolean isHideWhenScroll;
    /**
     * Picks the span colour in selectText: true uses mSelectedColor, false uses mToSelectedColor.
     * It is read only when a new span is created.
     */
    private boolean isFrom;
    private boolean noSelect;
    private int mSelectedColor;
    private int mToSelectedColor;
    private int mCursorHandleSize;
    private int mCursorHandleColor;
    private int mTouchX;
    private int mTouchY;
    /**
     * Screen coordinates of the latest touch on the text view or long-click target; the long-click
     * listeners pass them on, and a handle drag overwrites them.
     */
    private int mRawTouchX;
    private int mRawTouchY;
    /**
     * -1 means no long press has been recorded; showAllTextSelected fills these from the raw touch
     * only while they are still -1.
     */
    private int mFirstTouchX = -1;
    private int mFirstTouchY = -1;
    private Context mContext;
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Shared by both handles; after selectText runs, mStart is never greater than mEnd.
     */
    private SelectionInfo mSelectionInfo = new SelectionInfo();
    private CursorHandle mStartHandle;
    private CursorHandle mEndHandle;
    private OnTextSelectListener mSelectListener;
    /**
     * Taken from the TextView when a selection is shown; mSpan is reused across selectText calls
     * until resetSelectionInfo drops it.
     */
    private Spannable mSpannable;
    private BackgroundColorSpan mSpan;
    /**
     * True while nothing is shown; the static helpers, the scroll listener and the delayed re-show
     * runnable all check it first.
     */
    private boolean isCurrentHide = true;
    /**
     * Set only when a selection is shown, cleared when its text view detaches, and destroyed when
     * another helper shows or setWaitingHelper replaces it.
     */
    private static SelectableTextHelper waitingHelper;

    private static int COLOR_SELECTED = 0xFFAFE1F4;
    private static int COLOR_HANDLE = 0xFF1379D6;

    private Rect parentVisibleRect;

    /**
     * Converts only at build time: the dp handle size becomes pixels in the constructor, and build
     * installs the listeners through init.
     */
    public static class Builder {
        private int mCursorHandleColor = COLOR_HANDLE;
        private int mSelectedColor = COLOR_SELECTED;
        private float mCursorHandleSizeInDp = 24;
        private TextView mTextView;
        private View longClickTarget;
        private boolean isFrom = true;
        private boolean noSelect = false;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setCursorHandleColor(int mCursorHandleColor) {
            this.mCursorHandleColor = mCursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float mCursorHandleSizeInDp) {
            this.mCursorHandleSizeInDp = mCursorHandleSizeInDp;
            return this;
        }

        public Builder setSelectedColor(int mSelectedColor) {
            this.mSelectedColor = mSelectedColor;
            return this;
        }

        public Builder setLongClickTarget(View longClickTarget) {
            this.longClickTarget = longClickTarget;
            return this;
        }

        public Builder setFrom(boolean isFrom) {
            this.isFrom = isFrom;
            return this;
        }

        public Builder setNoSelect(boolean noSelect) {
            this.noSelect = noSelect;
            return this;
        }

        /**
         * With allowLongClick false no long-click listeners are installed, so the selection
         * appears only through the static show methods.
         */
        public SelectableTextHelper build(boolean allowLongClick) {
            return new SelectableTextHelper(this, allowLongClick);
        }
    }


    private SelectableTextHelper(Builder builder, boolean allowLongClick) {
        mTextView = builder.mTextView;
        longClickTarget = builder.longClickTarget;
        // The handle Views are later constructed with this context, not the activity's.
        mContext = mTextView.getContext().getApplicationContext();
        mSelectedColor = builder.mSelectedColor;
        // This colour comes from the resource regardless of the builder, and is used when isFrom
        // is false.
        mToSelectedColor = ContextCompat.getColor(mTextView.getContext(), R.color.green_00d394_40);
        mCursorHandleColor = builder.mCursorHandleColor;
        isFrom = builder.isFrom;
        noSelect = builder.noSelect;
        mCursorHandleSize = SelectTextUtil.dp2px(mContext, builder.mCursorHandleSizeInDp);
        init(allowLongClick);
    }

    /**
     * The helper is not returned; it stays reachable through the listeners init installs on the
     * views.
     */
    public static void setTextSelectable(TextView textView, View longClickTarget, boolean isFrom, boolean noSelect, OnTextSelectListener listener
    ) {
        SelectableTextHelper helper = new Builder(textView)
                .setSelectedColor(ContextCompat.getColor(textView.getContext(), R.color.green_00d394_40))
                .setCursorHandleSizeInDp(textView.getContext().getResources().getInteger(R.integer.select_text_cursor_size))
                .setLongClickTarget(longClickTarget)
                .setFrom(isFrom)
                .setNoSelect(noSelect)
                .setCursorHandleColor(ContextCompat.getColor(textView.getContext(), R.color.green_00d394))
                .build(true);
        helper.setSelectListener(listener);
    }

    /**
     * Builds a helper without long-click listeners; init still installs the touch listener, so
     * mTouchX and mTouchY track taps for showWaitingTextSelector.
     */
    public static void setWaitingHelper(TextView textView) {
        if (waitingHelper != null) {
            waitingHelper.destroy();
        }
        waitingHelper = new Builder(textView)
                .setSelectedColor(COLOR_SELECTED)
                .setCursorHandleSizeInDp(textView.getContext().getResources().getInteger(R.integer.select_text_cursor_size))
                .setCursorHandleColor(COLOR_HANDLE)
                .build(false);
    }

    public static boolean isShow() {
        return waitingHelper != null && !waitingHelper.isCurrentHide;
    }

    /**
     * showAll true selects the whole text; otherwise one character at the last position touched
     * inside the text view.
     */
    public static void showWaitingTextSelector(boolean showAll) {
        if (waitingHelper == null) return;
        //等待设置的Helper，使用上一次点击屏幕的位置，显示SelectView
        if (showAll) {
            waitingHelper.showAllTextSelected();
        } else {
            waitingHelper.showSelectView(waitingHelper.mTouchX, waitingHelper.mTouchY);
        }
    }

    /**
     * Unlike hideShowingCursorAndPopup, this also marks the selection hidden and clears its
     * content and span.
     */
    public static void hideShowingTextSelector() {
        if (waitingHelper != null) {//隐藏已显示的cursorhandle和popup
            if (!waitingHelper.isCurrentHide) {
                waitingHelper.hideSelectView();
                waitingHelper.resetSelectionInfo();
            }
        }
    }

    /**
     * Keeps isCurrentHide false and sets isHideWhenScroll, so the next pre-draw pass posts the
     * re-show and the selection survives.
     */
    public static void hideShowingCursorAndPopup() {
        if (waitingHelper != null) {
            if (!waitingHelper.isCurrentHide) {
                waitingHelper.isHideWhenScroll = true;
                waitingHelper.hideSelectView(true);
            }
        }
    }

    /**
     * Only re-notifies the listener with the current selection's line bounds; the handles are not
     * moved.
     */
    public static void performShowPopup() {
        if (waitingHelper != null) {
            if (!waitingHelper.isCurrentHide) {
                //这个方法本意是显示已显示出的cursorhandle的popup弹窗
                //因为同一时刻，只会有一个显示的文本，所以这里使用waitingHandler的popup也可以
                waitingHelper.performShow();
            }
        }
    }

    private void init(boolean allowLongClick) {
        // Re-setting the text as SPANNABLE makes getText return a Spannable; showSelectView and
        // showAllSelectView return early without one.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        if (allowLongClick) {
            if (longClickTarget != null) {
                longClickTarget.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mFirstTouchX = mRawTouchX;
                        mFirstTouchY = mRawTouchY;
                        showAllSelectView(mRawTouchX, mRawTouchY);
                        return true;
                    }
                });
                // Only records raw coordinates; returning false leaves the event to normal
                // handling, so the long click still fires.
                longClickTarget.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        mRawTouchX = (int) motionEvent.getRawX();
                        mRawTouchY = (int) motionEvent.getRawY();
                        return false;
                    }
                });
            }

            mTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mFirstTouchX = mRawTouchX;
                    mFirstTouchY = mRawTouchY;
                    showAllSelectView(mRawTouchX, mRawTouchY);
                    return true;
                }
            });

        }

        // Records local coordinates for showWaitingTextSelector and raw ones for the long-click
        // path; returning false keeps default handling.
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                mRawTouchX = (int) event.getRawX();
                mRawTouchY = (int) event.getRawY();
                return false;
            }
        });

        mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mContext = mTextView.getContext().getApplicationContext();
                ViewTreeObserver observer = mTextView.getViewTreeObserver();
                // Removing before adding keeps a re-attached view from registering each listener
                // twice.
                observer.removeOnPreDrawListener(mOnPreDrawListener);
                observer.addOnPreDrawListener(mOnPreDrawListener);
                observer.removeOnScrollChangedListener(mOnScrollChangedListener);
                observer.addOnScrollChangedListener(mOnScrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // If this view's helper is the static one, the reference is cleared so no static
                // call reaches a detached view; then handles are dismissed and listeners removed.
                if (waitingHelper != null && waitingHelper.mTextView == mTextView) {
                    waitingHelper.mContext = null;
                    waitingHelper = null;
                }
                destroy();
                ViewTreeObserver observer = mTextView.getViewTreeObserver();
                observer.removeOnPreDrawListener(mOnPreDrawListener);
                observer.removeOnScrollChangedListener(mOnScrollChangedListener);
            }
        });

        // During a continuous scroll each scroll sets the flag again and each frame reposts, and
        // postShowSelectView cancels the pending run, so the re-show waits until frames stop
        // carrying scrolls.
        mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isHideWhenScroll) {
                    isHideWhenScroll = false;
                    postShowSelectView(DEFAULT_SHOW_DURATION);
                }
                return true;
            }
        };
        mTextView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);

        // Acts only on the first scroll event while a selection is visible; isHideWhenScroll then
        // blocks repeats until pre-draw clears it. isCurrentHide and the offsets are left as they
        // are.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!isHideWhenScroll && !isCurrentHide) {
                    isHideWhenScroll = true;
                    if (mSelectListener != null) {
                        Mloger.d("mTextView onScrollChanged");
                        mSelectListener.onPerformDismiss(true);
                    }
                    if (mStartHandle != null) {
                        mStartHandle.dismiss();
                    }
                    if (mEndHandle != null) {
                        mEndHandle.dismiss();
                    }
                }
            }
        };
        mTextView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * A zero or negative duration runs at once; otherwise any pending run is cancelled first, so
     * at most one is queued.
     */
    private void postShowSelectView(int duration) {
        mTextView.removeCallbacks(mShowSelectViewRunnable);
        if (duration <= 0) {
            mShowSelectViewRunnable.run();
        } else {
            mTextView.postDelayed(mShowSelectViewRunnable, duration);
        }
    }

    /**
     * Skips everything if the selection was hidden during the delay; otherwise recomputes the
     * popup bounds and re-shows both handles at the current offsets.
     */
    private final Runnable mShowSelectViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (isCurrentHide) return;
            if (mSelectListener != null) {
                int[] xy = calculatePoint();
                Mloger.e("-------------onPerformShow==>1");
                mSelectListener.onPerformShow(new Point(xy[0], xy[1]), false);
            }
            if (mStartHandle != null)
                showCursorHandle(mStartHandle);
            if (mEndHandle != null)
                showCursorHandle(mEndHandle);
        }
    };

    void performShow() {
        if (mSelectListener != null) {
            int[] xy = calculatePoint();
            Mloger.e("-------------onPerformShow==>2");
            mSelectListener.onPerformShow(new Point(xy[0], xy[1]), false);
        }
    }

    /**
     * Dismisses handles and notifies the listener but leaves isCurrentHide and the selection
     * untouched; the no-argument overload marks the selection hidden first.
     */
    private void hideSelectView(boolean fromScrool) {
        if (mStartHandle != null) {
            mStartHandle.dismiss();
        }
        if (mEndHandle != null) {
            mEndHandle.dismiss();
        }
        if (mSelectListener != null)
            mSelectListener.onPerformDismiss(fromScrool);
    }

    private void hideSelectView() {
        isCurrentHide = true;
        hideSelectView(false);
    }

    /**
     * The offsets mStart and mEnd are kept; nulling mSpan makes the next selectText build a new
     * span with the current colour.
     */
    private void resetSelectionInfo() {
        mSelectionInfo.mSelectionContent = null;
        if (mSpannable != null && mSpan != null) {
            mSpannable.removeSpan(mSpan);
            mSpan = null;
        }
    }

    /**
     * Reused buffer for calculatePoint's window location.
     */
    private int[] mTextLocation = new int[2];

    /**
     * The destroy call may hit this helper itself, which then recreates its handles below. Nothing
     * is shown if the touch maps to the end of the text: for "hello" (length 5), a touch after the
     * last character gives offset 5 and returns with isCurrentHide still true.
     */
    private void showSelectView(int x, int y) {
        if (waitingHelper != null) waitingHelper.destroy();
        hideSelectView();
        resetSelectionInfo();

        if (mStartHandle == null) mStartHandle = new CursorHandle(true);
        if (mEndHandle == null) mEndHandle = new CursorHandle(false);
        int offset = SelectTextUtil.getPreciseOffset(mTextView, x, y);
        if (mTextView.getText() instanceof Spannable) {
            mSpannable = (Spannable) mTextView.getText();
        }

        if (null == mSpannable || offset >= mTextView.getText().length()) {
            return;
        }

        selectText(offset, offset + DEFAULT_SELECTION_LENGTH);
        showCursorHandle(mStartHandle);
        showCursorHandle(mEndHandle);
        if (mSelectListener != null) {
            int[] xy = calculatePoint();
            Mloger.e("-------------onPerformShow==>3");
            mSelectListener.onPerformShow(new Point(xy[0], xy[1]), false);
        }
        // Marking visible and registering as the waiting helper come last, so the destroy at the
        // top acted only on the previous selection.
        isCurrentHide = false;
        waitingHelper = this;
    }

    /**
     * Same steps as showSelectView but selects 0..length and passes true to onPerformShow.
     */
    private void showAllSelectView(int x, int y) {
        if (waitingHelper != null) waitingHelper.destroy();
        hideSelectView();
        resetSelectionInfo();

        if (mStartHandle == null) mStartHandle = new CursorHandle(true);
        if (mEndHandle == null) mEndHandle = new CursorHandle(false);
        if (mTextView.getText() instanceof Spannable) {
            mSpannable = (Spannable) mTextView.getText();
        }
        if (null == mSpannable) {
            return;
        }
        int length = mTextView.getText().length();
        selectText(0, length);

        showCursorHandle(mStartHandle);
        showCursorHandle(mEndHandle);
        if (mSelectListener != null) {
            int[] xy = calculatePoint();
            Mloger.e("-------------onPerformShow==>4");
            mSelectListener.onPerformShow(new Point(xy[0], xy[1]), true);
        }
        isCurrentHide = false;
        waitingHelper = this;
    }


    private int[] calculatePoint() {
        SelectTextUtil.getScreenWidth(Utils.getContext());
        mTextView.getLocationInWindow(mTextLocation);
        int[] data = new int[2];
        Layout layout = mTextView.getLayout();
        float offsetX = layout.getPrimaryHorizontal(mSelectionInfo.mStart);

        int x11 = mTextLocation[0];//少了paddingleft等，多了marginleft等
        int x1 = x11 + mTextView.getPaddingLeft();//加上该TextView的paddingleft

        int y11 = layout.getLineTop(layout.getLineForOffset(mSelectionInfo.mStart));
        int y1 = y11 + mTextLocation[1];//该TextView的y坐标值
        int y2 = y1 + mTextView.getPaddingTop();//加上该TextView的paddingTop
        //选中文本最后一行的顶部加上行高
        int y3 = layout.getLineTop(layout.getLineForOffset(mSelectionInfo.mEnd)) + mTextLocation[1] + mTextView.getPaddingTop() + mTextView.getLineHeight();

        data[0] = y2;//被选中的文本首行顶部的y坐标
        data[1] = y3;//被选中的文本末行底部的y坐标
        return data;
    }

    /**
     * Unlike showAllSelectView, this neither destroys a waiting helper nor resets the span, so an
     * existing span and its colour are reused. It also marks the selection visible before
     * selecting.
     */
    private void showAllTextSelected() {
        hideSelectView();
        isCurrentHide = false;
        if (mStartHandle == null) mStartHandle = new CursorHandle(true);
        if (mEndHandle == null) mEndHandle = new CursorHandle(false);

        if (mSpannable == null) mSpannable = (Spannable) mTextView.getText();
        selectText(0, mTextView.getText().length());
        showCursorHandle(mStartHandle);
        showCursorHandle(mEndHandle);
        if (mSelectListener != null) {
            int[] xy = calculatePoint();
            if (mFirstTouchX == -1 || mFirstTouchY == -1) {
                mFirstTouchX = mRawTouchX;
                mFirstTouchY = mRawTouchY;
            }
            Mloger.e("-------------onPerformShow==>5");
            mSelectListener.onPerformShow(new Point(xy[0], xy[1]), false);
        }

    }

    /**
     * With noSelect the text is still selected and reported, but no handles are shown. Handles sit
     * at the bottom of the line holding their offset; an end offset at a line start uses the
     * end of the previous line.
     */
    private void showCursorHandle(CursorHandle cursorHandle) {
        if (noSelect) {
            return;
        }
        Layout layout = mTextView.getLayout();
        final int offset = cursorHandle.isLeft ? mSelectionInfo.mStart : mSelectionInfo.mEnd;
        if (!cursorHandle.isLeft && offset > 0 && layout.getLineForOffset(offset) != layout.getLineForOffset(offset - 1)) {
            int line = layout.getLineForOffset(offset - 1);
            cursorHandle.show((int) layout.getLineRight(line), layout.getLineBottom(line));
            return;
        }
        cursorHandle.show((int) layout.getPrimaryHorizontal(offset), layout.getLineBottom(layout.getLineForOffset(offset)));
    }


    /**
     * -1 leaves that bound as it was. Reversed bounds are swapped (7, 3 becomes 3..7), and end is
     * clamped to the text length (20 on a 10-character text becomes 10). Content and the callback
     * are set only when mSpannable exists.
     */
    private void selectText(int start, int end) {
        if (start != -1) {
            mSelectionInfo.mStart = start;
        }
        if (end != -1) {
            mSelectionInfo.mEnd = end;
        }
        if (mSelectionInfo.mStart > mSelectionInfo.mEnd) {
            int temp = mSelectionInfo.mStart;
            mSelectionInfo.mStart = mSelectionInfo.mEnd;
            mSelectionInfo.mEnd = temp;
        }
        if (mSpannable != null) {
            if (mSpan == null) {
                mSpan = new BackgroundColorSpan(isFrom ? mSelectedColor : mToSelectedColor);
            }
            if (mSelectionInfo.mEnd > mSpannable.length()) {
                mSelectionInfo.mEnd = mSpannable.length();
            }
            mSelectionInfo.mSelectionContent = mSpannable.subSequence(mSelectionInfo.mStart, mSelectionInfo.mEnd).toString();
            if (mSelectListener != null) {
                mSelectListener.onTextSelected(mSelectionInfo.mSelectionContent, mSelectionInfo.mStart, mSelectionInfo.mEnd);
            }
        }
    }

    /**
     * May be set after build; until then selectText and the show and dismiss paths skip their
     * callbacks.
     */
    public void setSelectListener(OnTextSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * Popups are dismissed and the listener notified before the handle references are dropped; the
     * next show creates fresh handles.
     */
    private void destroy() {
        resetSelectionInfo();
        hideSelectView();
        mStartHandle = null;
        mEndHandle = null;
    }

    /**
     * Returns by the current isLeft flag, not by field, because changeDirection swaps flags; after
     * a crossing drag the left handle may be mEndHandle.
     */
    private CursorHandle getCursorHandle(boolean isLeft) {
        return mStartHandle.isLeft == isLeft ? mStartHandle : mEndHandle;
    }

    /**
     * Window size derives from the handle size. Example: 24 px gives radius and padding 12 and
     * width 48; with line height 40, the cursor is 64 high and the window 76.
     */
    private class CursorHandle extends View implements PopupWindow.OnDismissListener {

        private static final String TAG = "CursorHandle";

        private Paint mPaint;
        private PopupWindow mPopupWindow;
        private int mCircleRadius;
        private int mWindowWidth;
        private int mWindowHeight;
        private int mCursorHeight;
        private int mAdjustX;
        private int mAdjustY;
        private int mBeforeDragStart;
        private int mBeforeDragEnd;

        private boolean isLeft;
        /**
         * Chained assignment sets both the circle radius and the padding to half the handle size.
         */
        private int mPadding = mCircleRadius = mCursorHandleSize / 2;

        private int mTempCoors[] = new int[2];
        private int lineHeight = 0;
        private int lineWidth = DensityUtil.dp2px(mContext, 2);

        public CursorHandle(boolean isLeft) {
            super(SelectableTextHelper.this.mContext);
            this.isLeft = isLeft;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(mCursorHandleColor);
            // Clipping is disabled so the handle window may extend past the screen edge.
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setClippingEnabled(false);
            // These settings depend on the flag at construction; a later changeDirection does not
            // change them.
            if (isLeft) {
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setOnDismissListener(this);
            }

            //光标线长度暂定为TextView的行高
            lineHeight = mTextView.getLineHeight();
            mWindowWidth = mPadding * 2 + mCircleRadius * 2;
            mCursorHeight = lineHeight + mCircleRadius * 2;
            mWindowHeight = mCursorHeight + mPadding;
            mPopupWindow.setWidth(mWindowWidth);
            mPopupWindow.setHeight(mWindowHeight);
            invalidate();
        }

        /**
         * Both shapes are centred horizontally at padding plus radius. The left handle draws a
         * circle on top with the line below; the right handle draws the line from the top with the
         * circle below.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            Path northArrow1 = new Path();
            if (isLeft) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(lineWidth);
                northArrow1.moveTo(mCircleRadius + mPadding, mCircleRadius * 2);
                northArrow1.lineTo(mCircleRadius + mPadding, mCircleRadius * 2 + lineHeight);
                canvas.drawPath(northArrow1, mPaint);

            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(lineWidth);
                northArrow1.moveTo(mCircleRadius + mPadding, 0);
                northArrow1.lineTo(mCircleRadius + mPadding, lineHeight);
                canvas.drawPath(northArrow1, mPaint);

                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius + lineHeight, mCircleRadius, mPaint);

            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // A touch at or above the list's visible top ends the gesture: returning false on
                // DOWN stops further events. In other contexts the Rect stays empty, with top 0.
                case MotionEvent.ACTION_DOWN:
                    if (mSelectListener != null) {
                        mSelectListener.onPerformDismiss(true);
                    }

                    Context context = mTextView.getContext();
                    Rect recyclerViewVisibleRect = new Rect();
                    if (context instanceof ChatActivity) {
                        recyclerViewVisibleRect = ((ChatActivity) mTextView.getContext()).getRecyclerViewVisibleRect();
                    } else if (context instanceof CustomerServiceChatActivity) {
                        recyclerViewVisibleRect = ((CustomerServiceChatActivity) mTextView.getContext()).getRecyclerViewVisibleRect();
                    }
                    if (event.getRawY() <= recyclerViewVisibleRect.top) {
                        return false;
                    }

                    // Bounds before the drag; update compares new offsets against them to decide
                    // when the handles cross.
                    mBeforeDragStart = mSelectionInfo.mStart;
                    mBeforeDragEnd = mSelectionInfo.mEnd;
                    mAdjustX = (int) event.getX();
                    mAdjustY = (int) event.getY();
                    break;

                case MotionEvent.ACTION_MOVE: {
                    mRawTouchX = (int) event.getRawX();
                    mRawTouchY = (int) event.getRawY();
                    int location[] = new int[2];
                    mTextView.getLocationOnScreen(location);
                    // Converts to text-view coordinates and shifts y up by the circle diameter
                    // before finding the offset.
                    update(mRawTouchX - location[0], mRawTouchY - location[1] - mCircleRadius * 2);
                    break;
                }

                // CANCEL falls through to UP, so both re-notify the listener with the current line
                // bounds.
                case MotionEvent.ACTION_CANCEL: {
                }
                case MotionEvent.ACTION_UP:
                    if (mSelectListener != null) {
                        int[] xy = calculatePoint();
                        Mloger.e("-------------onPerformShow==>6");
                        mSelectListener.onPerformShow(new Point(xy[0], xy[1]), false);
                    }
                    break;
            }
            return true;
        }

        /**
         * Flips which end this handle controls and redraws its shape; the popup position is
         * updated separately.
         */
        private void changeDirection() {
            isLeft = !isLeft;
            invalidate();
        }

        public void dismiss() {
            mPopupWindow.dismiss();
        }

        /**
         * Offsets are resolved relative to the current one, and nothing changes if the result is
         * the same. Example for a left drag with selection 4..9: moving to 12 passes the old end,
         * so both handles flip, the selection becomes 9..12, and the other handle moves to 9.
         * Moving to exactly 9 keeps the old start, so the selection never becomes empty. The right
         * handle mirrors this.
         */
        public void update(int x, int y) {
            mTextView.getLocationInWindow(mTempCoors);
            int offset;
            if (isLeft) {
                offset = mSelectionInfo.mStart;
            } else {
                offset = mSelectionInfo.mEnd;
            }
            int newOffset = SelectTextUtil.getHysteresisOffset(mTextView, x, y, offset);
            if (newOffset != offset) {
                // Drops the old span so selectText creates a new one.
                resetSelectionInfo();
                if (isLeft) {
                    if (newOffset > mBeforeDragEnd) {
                        CursorHandle cursorHandle = getCursorHandle(false);
                        changeDirection();
                        cursorHandle.changeDirection();
                        mBeforeDragStart = mBeforeDragEnd;
                        selectText(mBeforeDragStart, newOffset);
                        cursorHandle.updateCursorHandle();
                    } else if (newOffset == mBeforeDragEnd) {
                        selectText(offset, mBeforeDragEnd);
                    } else {
                        selectText(newOffset, -1);
                    }
                    updateCursorHandle();
                } else {
                    if (newOffset < mBeforeDragStart) {
                        CursorHandle cursorHandle = getCursorHandle(true);
                        cursorHandle.changeDirection();
                        changeDirection();
                        mBeforeDragEnd = mBeforeDragStart;
                        selectText(newOffset, mBeforeDragEnd);
                        cursorHandle.updateCursorHandle();
                    } else if (newOffset == mBeforeDragStart) {
                        selectText(mBeforeDragStart, offset);
                    } else {
                        selectText(mBeforeDragStart, newOffset);
                    }
                    updateCursorHandle();
                }
            }
        }

        /**
         * Moves the already-shown window instead of reshowing it; -1 keeps the window's width and
         * height. Coordinates follow the same conversion as show.
         */
        private void updateCursorHandle() {
            int x;
            int y;
            mTextView.getLocationInWindow(mTempCoors);
            Layout layout = mTextView.getLayout();
            if (isLeft) {
                x = (int) layout.getPrimaryHorizontal(mSelectionInfo.mStart) + getExtraX();
                y = layout.getLineBottom(layout.getLineForOffset(mSelectionInfo.mStart)) + getExtraY();
                updatePaint(y);
                mPopupWindow.update(x, y, -1, -1);
            } else {
                int offset = mSelectionInfo.mEnd;
                int line;
                // When the end offset starts a line, the previous line's right bound is used,
                // matching showCursorHandle.
                if (layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1)) {
                    x = (int) layout.getPrimaryHorizontal(mSelectionInfo.mEnd) + getExtraX();
                    line = layout.getLineForOffset(offset);
                } else {
                    // 选区结尾在行首时，光标放在上一行的末尾
                    Rect bounds = new Rect();
                    layout.getLineBounds(layout.getLineForOffset(mSelectionInfo.mEnd - 1), bounds);
                    x = bounds.right + getExtraX();
                    line = layout.getLineForOffset(offset - 1);
                }
                y = layout.getLineBottom(line) + getExtraY();
                updatePaint(y);
                mPopupWindow.update(x, y, -1, -1);
            }
        }

        /**
         * The handle window stays shown but is painted with colour 0 when outside the list's
         * visible rect. Example: rect top 200, bottom 1600, cursor height 64: y 250 is drawn in
         * colour, y 1560 (1624 ≥ 1600) is not. In other contexts the Rect stays empty, so the
         * colour is always 0.
         */
        private void updatePaint(int y) {
            Context context = mTextView.getContext();
            Rect recyclerViewVisibleRect = new Rect();
            if (context instanceof ChatActivity) {
                recyclerViewVisibleRect = ((ChatActivity) mTextView.getContext()).getRecyclerViewVisibleRect();
            } else if (context instanceof CustomerServiceChatActivity) {
                recyclerViewVisibleRect = ((CustomerServiceChatActivity) mTextView.getContext()).getRecyclerViewVisibleRect();
            } else if (context instanceof FavoriteDetailActivity) {
                recyclerViewVisibleRect = ((FavoriteDetailActivity) mTextView.getContext()).getLinearLayout();
            }
            if ((y > recyclerViewVisibleRect.top && (y + mCursorHeight) < recyclerViewVisibleRect.bottom)) {
                mPaint.setColor(mCursorHandleColor);
                invalidate();
            } else {
                mPaint.setColor(0);
                invalidate();
            }
        }

        /**
         * x and y are layout coordinates; the extras add the view's window location and padding.
         * The paint is updated before the destroyed-activity check, and a destroyed host skips
         * showing.
         */
        public void show(int x, int y) {
            mTextView.getLocationInWindow(mTempCoors);
            int xPosition = x + getExtraX();
            int yPosition = y + getExtraY();
            updatePaint(yPosition);
            Context context = mTextView.getContext();
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            mPopupWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, xPosition, yPosition);
        }

        /**
         * Centres the window on x. Example: view at window x 40, paddingLeft 16, padding and
         * radius 12, layout x 100 gives 132, so the 48-wide window spans 132..180 around 156.
         */
        public int getExtraX() {
            return mTempCoors[0] + mTextView.getPaddingLeft() - mPadding - mCircleRadius;
        }

        /**
         * y arrives as a line bottom; subtracting the line height aligns the drawn line with the
         * text line, and the left handle moves up one diameter to sit its circle above. Example:
         * line bottom 80, view top 300, paddingTop 10, line height 40, radius 12 gives 350 for the
         * right handle and 326 for the left.
         */
        public int getExtraY() {
            return mTempCoors[1] + mTextView.getPaddingTop() - lineHeight + (isLeft ? -mCircleRadius * 2 : 0);
        }

        @Override
        public void onDismiss() {
        }

    }
}
