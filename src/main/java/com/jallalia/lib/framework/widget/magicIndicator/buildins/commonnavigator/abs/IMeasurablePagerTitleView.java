package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs;

/**
 * A title that tells where its content (its text) lies inside it, so an indicator can fit the
 * content instead of the whole title.
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
