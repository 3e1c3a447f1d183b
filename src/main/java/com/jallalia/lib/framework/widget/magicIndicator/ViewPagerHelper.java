/*
 * The public bind takes a plain View and chooses by its runtime class: a ViewPager2 goes to the
 * private overload, which registers a page-change callback, and anything else is cast to ViewPager
 * and given a page-change listener. Both forward the three page events unchanged.
 */
package com.jallalia.lib.framework.widget.magicIndicator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Connects a ViewPager or a ViewPager2 to a MagicIndicator: the pager's scroll, selection and scroll-state events
 * reach the indicator from then on. (One method for both, so that callers may pass findViewById's result.)
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, View pager) {
        if (pager instanceof ViewPager2) {
            // The cast makes Java pick the more specific private overload, so this is not a
            // recursive call.
            bind(magicIndicator, (ViewPager2) pager);
            return;
        }
        ((ViewPager) pager).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    private static void bind(final MagicIndicator magicIndicator, ViewPager2 viewPager) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
