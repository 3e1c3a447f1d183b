package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs;

/**
 * One title of a CommonNavigator. enterPercent / leavePercent go from 0 to 1 while the pager
 * scrolls towards or away from the title's page.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
