package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs;

import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark a CommonNavigator draws under (or behind) the selected title; it gets the titles'
 * positions once they are laid out and then follows the pager.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
