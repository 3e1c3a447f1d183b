/*
 * Builds the titles and indicator for a CommonNavigator from a fixed array of titles. The count is
 * the array size. Each title view shows one entry in 15dp text, in the second theme colour
 * normally and in the main theme text colour when selected. The indicator is a short rounded green
 * line of fixed size. A tap on a title only passes its index to the listener, so switching the
 * page is up to whoever sets the listener.
 */
package com.jallalia.lib.adapter

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.jallalia.lib.widget.R
import com.jallalia.utlis.DensityUtil

/**
 * The titles of a paged screen for a CommonNavigator: one title per entry, a line under the
 * selected one. Tapping a title reports its position to the title click listener.
 */
class BaseFragmentPagerAdapter(private val titles: Array<String>) : CommonNavigatorAdapter() {

    /**
     * Null until setTitleClickListener is called, so taps before then do nothing. It is read at
     * tap time, so setting it after the views are built still takes effect.
     */
    private var titleClickListener: ((Int) -> Unit)? = null

    fun setTitleClickListener(listener: (Int) -> Unit) {
        titleClickListener = listener
    }

    override fun getCount() = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = SimplePagerTitleView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(context, 15).toFloat())
        titleView.text = titles[index]
        titleView.normalColor = ContextCompat.getColor(context, R.color.theme_text_color2)
        titleView.selectedColor = ContextCompat.getColor(context, R.color.theme_text_color)
        titleView.setOnClickListener { titleClickListener?.invoke(index) }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY with lineWidth gives every tab the same 16dp line, whatever the width of
        // its title.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = DensityUtil.dp2px(context, 3).toFloat()
        indicator.lineWidth = DensityUtil.dp2px(context, 16).toFloat()
        indicator.roundRadius = DensityUtil.dp2px(context, 2).toFloat()
        indicator.setColors(ContextCompat.getColor(context, R.color.green_00d394))
        return indicator
    }
}
