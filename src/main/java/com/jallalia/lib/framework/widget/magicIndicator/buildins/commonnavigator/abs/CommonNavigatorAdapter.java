/*
 * Supplies a CommonNavigator's titles, per-title weights and indicator. Its DataSetObservable lets
 * the navigator's observer rebuild the views when notifyDataSetChanged is called.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Gives a CommonNavigator its titles and indicator. notifyDataSetChanged makes the navigator
 * build them again.
 */
public abstract class CommonNavigatorAdapter {

    /**
     * Holds the registered observers; notifyChanged calls each observer's onChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);

    /**
     * Read only in adjust mode, as the LinearLayout weight; equal weights of 1 split the row
     * evenly.
     */
    public float getTitleWeight(Context context, int index) {
        return 1;
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
