package com.jallalia.lib.framework.widget.magicIndicator.abs;

/**
 * What a MagicIndicator shows: it gets the ViewPager's page events and is told when it is put
 * into or taken out of the indicator.
 */
public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    /** The pages changed (count or titles): build the navigator again. */
    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
