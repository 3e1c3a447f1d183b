/*
 * Draws a horizontal progress bar split by a percentage label. The reached segment runs from the
 * left padding to a point proportional to progress, the label follows it, and the unreached
 * segment fills the rest up to the right padding. The constructor reads max, progress, colours and
 * text size from XML attributes and fixes bar height and label gaps in dp. setMax and setProgress
 * check their input before invalidating, and onDraw recomputes every position from mProgress and
 * mMax on each pass.
 */
package com.jallalia.lib.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jallalia.lib.widget.R;

/**
 * A thin progress bar with the percentage written where the reached part ends. The maximum is set
 * with the progress_max attribute (100 by default).
 */
public class NumberProgressBar extends View {
    private int mMax;
    private int mProgress;
    private final int mReachedColor;
    private final int mUnreachedColor;
    /**
     * Bar thickness and the gap on each side of the label are converted from dp (2 and 3) to px
     * with the screen density.
     */
    private final float mBarHeight;
    private final float mTextOffset;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
        mMax = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
        mProgress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
        mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
        mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
        mTextPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, mReachedColor));
        mTextPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * density));
        a.recycle();
        mBarHeight = 2 * density;
        mTextOffset = 3 * density;
        mReachedPaint.setColor(mReachedColor);
        mUnreachedPaint.setColor(mUnreachedColor);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            // Shrinking the maximum below the current progress pulls progress down with it, so
            // progress stays within 0..max; a max of zero or less is ignored entirely.
            if (mProgress > max) {
                mProgress = max;
            }
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /** Values outside 0..max are ignored. */
    public void setProgress(int progress) {
        if (progress <= mMax && progress >= 0) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Height fits the taller of the label's full font box (bottom minus top) and the bar, plus
        // vertical padding; width takes the default from the measure spec.
        int height = (int) Math.max(fm.bottom - fm.top, mBarHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The percentage is an integer rounded down, so progress 1 of max 3 gives 100 / 3 = 33%.
        String text = (mProgress * 100 / mMax) + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // This is the track length left after reserving room for the label and a gap on each side,
        // so the label still fits inside the view at 100%. With width 300, no padding, a 30 px
        // label and 6 px gaps, usable is 258. Progress 40 of 100 then puts reachedEnd at 103.2,
        // the label at 109.2 and the unreached part from 145.2 to 300.
        float usable = right - left - textWidth - 2 * mTextOffset;
        float centerY = getHeight() / 2f;
        float reachedEnd = left + usable * mProgress / mMax;
        if (reachedEnd > left) {
            mRect.set(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2);
            canvas.drawRect(mRect, mReachedPaint);
        }
        float textStart = reachedEnd + mTextOffset;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs vertically on the bar instead
        // of sitting the baseline on it.
        canvas.drawText(text, textStart, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        if (unreachedStart < right) {
            mRect.set(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2);
            canvas.drawRect(mRect, mUnreachedPaint);
        }
    }
}
