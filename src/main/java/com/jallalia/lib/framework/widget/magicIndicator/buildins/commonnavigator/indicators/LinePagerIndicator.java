/*
 * Works out a line rectangle from the navigator's position data on every onPageScrolled and draws
 * it in onDraw. Selection and scroll-state callbacks leave it alone. The position list arrives
 * through onPositionDataProvide, and positionData clamps indexes into it. Colours, mode, offsets
 * and interpolators are read at each scroll, so a setter takes effect on the next one.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.jallalia.lib.framework.widget.magicIndicator.buildins.ArgbEvaluatorHolder;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * A rounded line at the bottom of the navigator (lineHeight tall, yOffset above the bottom) that
 * moves with the pager. Its width: MODE_MATCH_EDGE the whole title, MODE_WRAP_CONTENT the title's
 * text, both less xOffset on each side; MODE_EXACTLY lineWidth, centred on the title. The start and
 * end interpolators move its two ends, and with several colours it blends from one page's colour
 * to the next.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /**
     * The values setMode accepts; any other value throws.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mYOffset;
    private float mLineHeight;
    private float mXOffset;
    private float mLineWidth;
    /**
     * Corner radius on both axes for drawRoundRect; 0 draws a plain rectangle.
     */
    private float mRoundRadius;

    private final Paint mPaint;
    private List<PositionData> mPositionDataList;
    private List<Integer> mColors;
    /**
     * Reused on every scroll. It stays empty until the first onPageScrolled, so nothing visible is
     * drawn before that.
     */
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // Defaults in dp: 3dp tall and 10dp wide, the width being used only in MODE_EXACTLY. At
        // density 2 these are 6 and 20px.
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no titles measured yet, the previous rectangle is kept.
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        if (mColors != null && mColors.size() > 0) {
            // Colours repeat by page. With 3 colours, page 4 uses colour 1 and blends towards
            // colour 2 as the offset goes to 1. Math.abs keeps the index non-negative for negative
            // positions.
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            mPaint.setColor(ArgbEvaluatorHolder.eval(positionOffset, currentColor, nextColor));
        }
        PositionData current = positionData(position);
        // On the last page, next clamps to the same title, so the line stays where it is.
        PositionData next = positionData(position + 1);

        float leftX;
        float nextLeftX;
        float rightX;
        float nextRightX;
        if (mMode == MODE_MATCH_EDGE) {
            leftX = current.mLeft + mXOffset;
            nextLeftX = next.mLeft + mXOffset;
            rightX = current.mRight - mXOffset;
            nextRightX = next.mRight - mXOffset;
        } else if (mMode == MODE_WRAP_CONTENT) {
            leftX = current.mContentLeft + mXOffset;
            nextLeftX = next.mContentLeft + mXOffset;
            rightX = current.mContentRight - mXOffset;
            nextRightX = next.mContentRight - mXOffset;
        } else {
            // Centres lineWidth on the title: a title at 100 that is 80 wide, with a 20px line,
            // gives 130 to 150.
            leftX = current.mLeft + (current.width() - mLineWidth) / 2;
            nextLeftX = next.mLeft + (next.width() - mLineWidth) / 2;
            rightX = current.mLeft + (current.width() + mLineWidth) / 2;
            nextRightX = next.mLeft + (next.width() + mLineWidth) / 2;
        }

        // Each end follows its own interpolator, so with different curves the line stretches or
        // shrinks while it travels between titles.
        mLineRect.left = leftX + (nextLeftX - leftX) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = rightX + (nextRightX - rightX) * mEndInterpolator.getInterpolation(positionOffset);
        // The vertical place is measured from this view's bottom, not from the title's top and
        // bottom.
        mLineRect.top = getHeight() - mLineHeight - mYOffset;
        mLineRect.bottom = getHeight() - mYOffset;

        invalidate();
    }

    /** The position of title index; past the last title, the last one. */
    private PositionData positionData(int index) {
        // An index below 0 maps to the first title, and an index past the end maps to the last.
        if (index >= 0 && index < mPositionDataList.size()) {
            return mPositionDataList.get(index);
        }
        return mPositionDataList.get(index < 0 ? 0 : mPositionDataList.size() - 1);
    }

    @Override
    public void onPageSelected(int position) {
        // The line is placed by onPageScrolled, which the navigator calls for every change.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The line follows the scroll positions only.
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        if (mode == MODE_EXACTLY || mode == MODE_MATCH_EDGE || mode == MODE_WRAP_CONTENT) {
            mMode = mode;
        } else {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
    }

    /**
     * onDraw uses this same paint; when colours are set, each scroll overwrites its colour.
     */
    public Paint getPaint() {
        return mPaint;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    /**
     * Arrays.asList wraps the varargs array. Passing no colours gives an empty list, which leaves
     * the paint colour as it is.
     */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    public Interpolator getStartInterpolator() {
        return mStartInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null falls back to linear, so onPageScrolled never meets a null interpolator.
        mStartInterpolator = startInterpolator;
        if (mStartInterpolator == null) {
            mStartInterpolator = new LinearInterpolator();
        }
    }

    public Interpolator getEndInterpolator() {
        return mEndInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
        if (mEndInterpolator == null) {
            mEndInterpolator = new LinearInterpolator();
        }
    }
}
