package com.jallalia.lib.framework.widget.magicIndicator;

import android.content.Context;
import android.graphics.Typeface;

import com.jallalia.lib.framework.widget.magicIndicator.buildins.ArgbEvaluatorHolder;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A title that follows the pager's scroll: it grows from minScale (0.75) to full size and its
 * colour blends from normalColor to selectedColor as its page comes in, and back as it leaves.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The colour follows onEnter / onLeave; selection only switches the typeface.
        setTypeface(Typeface.defaultFromStyle(mSelectTypeface));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTypeface(Typeface.defaultFromStyle(mNormalTypeface));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor));
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor));
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
