/*
 * Hosts the add-friend screen: a titled action bar, a ViewPager of fragments and a MagicIndicator
 * tab strip bound to that pager. initUI sets the bar title, then builds the pager and then the
 * indicator. The CHANNELS titles feed both the pager adapter and the navigator's tab count. The
 * indicator's title clicks and ViewPagerHelper both look up the same ViewPager by id, so the two
 * widgets stay in step in both directions.
 */
package com.jallalia.module.contacts.ui.friend

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ScaleTransitionPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.module.contacts.R
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.jallalia.utlis.extend.string

/**
 *  description : 添加好友 or 群聊界面
 */
@Route(path = "/contacts/add_friends")
class AddFriendOrGroupActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_add_friend_or_group

    /**
     * Holds a single title, so the navigator reports one tab at index 0.
     */
    private val CHANNELS = arrayOf(string(R.string.im_contact_add_friend))
    /**
     * Assigned in initMagicIndicator; reading it before initUI runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCommonNavigator: CommonNavigator

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusBar)
            .setTitleText(getString(R.string.bar_title_add_friend))
        initPager()
        initMagicIndicator()
    }

    private fun initPager() {
        // Keeps one neighbouring page on each side alive instead of letting it be destroyed.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
                // Position 1 gives AddGroupFragment; every other position, including 0, gives
                // AddFriendFragment.
                override fun getTabItem(position: Int) =
                    if (position == 1) AddGroupFragment() else AddFriendFragment()
            }
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = CHANNELS.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = CHANNELS[index]
                simplePagerTitleView.ellipsize = null
                simplePagerTitleView.textSize = 20f
                simplePagerTitleView.gravity = Gravity.TOP
                // Normal and selected colours and typefaces are the same, so the selected tab is
                // marked only by the scale transition and the indicator line.
                simplePagerTitleView.normalColor = color(R.color.black_0c101b)
                simplePagerTitleView.selectedColor = color(R.color.black_0c101b)
                simplePagerTitleView.normalTypeface = Typeface.BOLD
                simplePagerTitleView.setSelectTypeface(Typeface.BOLD)
                // Looks up the pager when the tab is clicked and jumps to that tab's page.
                simplePagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.viewPager).currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // MODE_EXACTLY draws the line at lineWidth rather than the title's width; with
                    // 6dp width, height and radius it appears as a small rounded mark.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = 6f.dpx()
                    lineWidth = 6f.dpx()
                    roundRadius = 6f.dpx()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(color(R.color.green_00d394))
                }
            }
        }
        // The navigator must be attached before binding, so the pager's scroll callbacks have a
        // navigator to drive.
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))
    }

    override fun initEventAndData() {}

}
