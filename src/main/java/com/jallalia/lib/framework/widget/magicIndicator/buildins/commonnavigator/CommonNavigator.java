/*
 * Builds a row of the adapter's title views over a layer that holds the adapter's indicator, and
 * passes ViewPager callbacks on to both. init builds that view tree when the navigator is attached
 * to a MagicIndicator, when setAdapter runs after the tree exists, and on each adapter change
 * through mObserver. onLayout then measures every title into mPositionDataList. That list goes to
 * the indicator and is read again by onPageScrolled to scroll the row. The pager callbacks write
 * mCurrentIndex and mScrollState, so onLayout can show the current page again after a rebuild
 * while the pager is idle.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jallalia.lib.framework.widget.magicIndicator.abs.IPagerNavigator;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * The usual navigator: a row of titles from the adapter with the adapter's indicator behind them.
 * In adjust mode the titles share the width by weight; otherwise they keep their own width and the
 * row scrolls so the selected title stays in the middle. The views are built when the navigator is
 * put into a MagicIndicator and again whenever the adapter reports a change.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    /**
     * Null in adjust mode, because init creates it only when titles keep their own width.
     * onPageScrolled scrolls only when it exists.
     */
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    /**
     * The fraction of the scroll view's width at which the selected title's centre is held: 0.5
     * centres it and 0 puts it at the left edge. It is read on each onPageScrolled, so a change
     * applies from the next scroll.
     */
    private float mScrollPivotX = 0.5f;
    /**
     * The last page given to onPageSelected. onLayout selects it again so freshly built titles
     * show the right state.
     */
    private int mCurrentIndex;
    /**
     * The latest state from onPageScrollStateChanged. onLayout applies the page again only while
     * this is idle, so a layout pass during a drag doesn't snap the titles back to offset 0.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * One entry per title child, in child order, refilled on every onLayout. The indicator gets
     * this same list object, and LinePagerIndicator keeps the reference, so it sees each refill.
     */
    private final List<PositionData> mPositionDataList = new ArrayList<>();

    /**
     * Rebuilds every view when the adapter calls notifyDataSetChanged. setAdapter registers it.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // The same adapter again means there is nothing to register again or rebuild.
        if (mAdapter == adapter) {
            return;
        }
        // Unhooks the old adapter so its later changes no longer rebuild this navigator.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Already shown in a MagicIndicator: build the titles of the new adapter now.
        if (mTitleContainer != null) {
            init();
        }
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public boolean getAdjustMode() {
        return mAdjustMode;
    }

    /**
     * Only init reads this, so it takes effect at the next build: attach, setAdapter or an adapter
     * change.
     */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public float getScrollPivotX() {
        return mScrollPivotX;
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public IPagerIndicator getPagerIndicator() {
        return mIndicator;
    }

    /**
     * Returns null before the first init. getChildAt also gives null for an index outside the
     * children.
     */
    public IPagerTitleView getPagerTitleView(int index) {
        if (mTitleContainer == null) {
            return null;
        }
        return (IPagerTitleView) mTitleContainer.getChildAt(index);
    }

    /**
     * Throws away the whole view tree and the position data, then builds them again. A content
     * FrameLayout stacks the indicator container under the title row; the indicator container is
     * added first, so it is drawn first. In adjust mode the content fills the navigator. Otherwise
     * the title row wraps its width inside a HorizontalScrollView, and setFillViewport stretches
     * the content to at least the visible width when the titles are narrower.
     */
    private void init() {
        removeAllViews();
        mPositionDataList.clear();
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mIndicatorContainer = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mIndicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            // Dropping the old scroll view keeps onPageScrolled from scrolling a view that is no
            // longer shown.
            mScrollView = null;
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        initTitlesAndIndicator();
    }

    /**
     * Adds one title per adapter index, then the indicator. Titles that are not Views are not
     * added. With a null adapter nothing is added and mIndicator stays null.
     */
    private void initTitlesAndIndicator() {
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp;
                if (mAdjustMode) {
                    // Width 0 with a weight lets LinearLayout split the row: weights 1, 1 and 2 on
                    // a 400px row give 100, 100 and 200px.
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    lp.weight = mAdapter.getTitleWeight(context, i);
                } else {
                    lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                mTitleContainer.addView((View) titleView, lp);
            }
        }
        // May be null, meaning no indicator; onLayout and the pager callbacks check for that.
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Title positions are known only after layout. So each layout pass measures the titles again
     * and feeds the indicator. When the pager is idle it also applies selection and scroll again
     * at offset 0, which places the line and the scroll for the current page.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter != null && mTitleContainer != null) {
            preparePositionData();
            if (mIndicator != null) {
                mIndicator.onPositionDataProvide(mPositionDataList);
            }
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                onPageSelected(mCurrentIndex);
                onPageScrolled(mCurrentIndex, 0.0f, 0);
            }
        }
    }

    /**
     * Records each title's bounds relative to the title container. Titles that are
     * IMeasurablePagerTitleView also give their content bounds; for any other title the full
     * bounds serve as content.
     */
    private void preparePositionData() {
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView view = (IMeasurablePagerTitleView) v;
                data.mContentLeft = view.getContentLeft();
                data.mContentTop = view.getContentTop();
                data.mContentRight = view.getContentRight();
                data.mContentBottom = view.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data);
        }
    }

    /**
     * Drives the title transitions, the indicator and the automatic scroll. The title at position
     * leaves by the offset, position + 1 enters by it, and every other title gets onLeave at 1,
     * fully left. leftToRight is always passed as true.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position) {
                title.onLeave(i, count, positionOffset, true);
            } else if (i == position + 1) {
                title.onEnter(i, count, positionOffset, true);
            } else {
                title.onLeave(i, count, 1.0f, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // The bounds check skips the scroll for a position outside the measured titles.
        if (mScrollView != null && !mPositionDataList.isEmpty() && position >= 0 && position < mPositionDataList.size()) {
            // On the last title, next is that same title, so the scroll stays put.
            int nextPosition = Math.min(mPositionDataList.size() - 1, position + 1);
            PositionData current = mPositionDataList.get(position);
            PositionData next = mPositionDataList.get(nextPosition);
            // Scrolls so the title's centre sits at pivot × width. With centre 500, width 400 and
            // pivot 0.5 the target is 300; a next centre of 700 gives 500, and offset 0.25 scrolls
            // to 350. HorizontalScrollView clamps targets outside its range.
            float scrollTo = current.horizontalCenter() - mScrollView.getWidth() * mScrollPivotX;
            float nextScrollTo = next.horizontalCenter() - mScrollView.getWidth() * mScrollPivotX;
            mScrollView.scrollTo((int) (scrollTo + (nextScrollTo - scrollTo) * positionOffset), 0);
        }
    }

    /**
     * Stores the page first, so a later onLayout can restore it even before titles exist. Then it
     * marks exactly one title as selected.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        if (mTitleContainer != null) {
            int count = mTitleContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
                if (i == position) {
                    title.onSelected(i, count);
                } else {
                    title.onDeselected(i, count);
                }
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept for onLayout's idle check.
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        // Nothing is held for the indicator; the views stay until the next init.
    }

    /**
     * Goes through the adapter so that mObserver rebuilds the views. Without an adapter nothing
     * happens.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
