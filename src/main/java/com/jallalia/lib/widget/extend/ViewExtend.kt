/*
 * Builds a tab navigator whose titles are the strings in tags, with one tab per string and a
 * rounded highlight behind the selected tab. It attaches the navigator to the given MagicIndicator
 * and binds that indicator to this ViewPager, so swiping and tapping stay in step. The navigator
 * is returned so callers can change it further.
 */
package com.jallalia.lib.widget.extend

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.jallalia.lib.widget.R
import com.jallalia.utlis.DensityUtil

/**
 *  ViewPager加指示器
 */
fun ViewPager.bindIndicator(magicIndicator: MagicIndicator, tags : Array<String>) : CommonNavigator {
    val commonNavigator = CommonNavigator(context)
    commonNavigator.isAdjustMode = true
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
        override fun getCount() = tags.size

        override fun getTitleView(context: Context, tab: Int): IPagerTitleView {
            val simpleTitleView = SimplePagerTitleView(context)
            // The size is passed in pixels after converting 14dp, so the text scales with screen
            // density.
            simpleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(context, 14).toFloat())
            simpleTitleView.text = tags[tab]
            simpleTitleView.normalTypeface = 0
            simpleTitleView.selectTypeface = 0
            simpleTitleView.normalColor = ContextCompat.getColor(context, R.color.theme_text_color2)
            simpleTitleView.selectedColor = ContextCompat.getColor(context, R.color.theme_text_color)
            // Tapping a title only changes the pager's page, and the highlight follows through the
            // binding made at the end.
            simpleTitleView.setOnClickListener { this@bindIndicator.currentItem = tab }
            return simpleTitleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val linePagerIndicator = LinePagerIndicator(context)
            // For example, if the conversions give 68px for 34dp and 4px for 2dp, the line is 60px
            // tall and its corner radius is 34px. A radius of at least half the line height makes
            // both ends fully round.
            val tabHeight = DensityUtil.dp2px(context, 34).toFloat()
            val margin = DensityUtil.dp2px(context, 2).toFloat()
            linePagerIndicator.mode = 0
            linePagerIndicator.lineHeight = tabHeight - margin * 2
            linePagerIndicator.roundRadius = tabHeight / 2
            linePagerIndicator.xOffset = margin
            linePagerIndicator.yOffset = margin
            linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.white))
            return linePagerIndicator
        }
    }
    magicIndicator.navigator = commonNavigator
    ViewPagerHelper.bind(magicIndicator, this)
    return commonNavigator
}
