/*
 * A text title whose selection state swaps its colour and typeface style, and whose content bounds
 * give the extent of its text to indicators in wrap-content mode. Content left and right centre
 * the measured text width on the view's horizontal centre, offset by getLeft. Content top and
 * bottom centre the font's full height on the view's height. onLeave and onEnter change nothing.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * A text title: centred, one line, 10dp padding on each side. The selected title shows
 * selectedColor in the selectTypeface style, the others normalColor in the normalTypeface style
 * (Typeface.NORMAL, BOLD, ...).
 */
public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {

    protected int mSelectedColor;
    protected int mNormalColor;
    /**
     * Styles passed to Typeface.defaultFromStyle on each selection change.
     */
    protected int mNormalTypeface = Typeface.NORMAL;
    protected int mSelectTypeface = Typeface.NORMAL;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // 10dp rounded to whole pixels: density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        // Text longer than the title's width ends with an ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
        setTypeface(Typeface.defaultFromStyle(mSelectTypeface));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
        setTypeface(Typeface.defaultFromStyle(mNormalTypeface));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // A plain title changes only on selection.
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // A plain title changes only on selection.
    }

    /**
     * Measures the tight pixel bounds of the drawn text with the current paint, so the result
     * follows the text size and typeface set at the time of the call.
     */
    private Rect textBounds() {
        Rect bound = new Rect();
        String text = getText() == null ? "" : getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), bound);
        return bound;
    }

    @Override
    public int getContentLeft() {
        // Example: left 100, width 120 and text 60 wide give 100 + 60 − 30 = 130; getContentRight
        // then gives 190.
        return getLeft() + getWidth() / 2 - textBounds().width() / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // The font's height from the top to the bottom metric doesn't depend on the text, so every
        // title with the same paint gets the same content height.
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textBounds().width() / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public int getNormalTypeface() {
        return mNormalTypeface;
    }

    public void setNormalTypeface(int normalTypeface) {
        mNormalTypeface = normalTypeface;
    }

    public int getSelectTypeface() {
        return mSelectTypeface;
    }

    public void setSelectTypeface(int selectTypeface) {
        mSelectTypeface = selectTypeface;
    }
}
