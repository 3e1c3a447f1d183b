/*
 * Hosts a three-tab screen for sending a group red packet, with a ViewPager showing the random,
 * fixed and exclusive packet fragments and a tab strip bound to it. Both take their labels and the
 * strip its count from titles. Every fragment receives a copy of the activity's intent extras as
 * its arguments, and the soft keyboard is hidden when the screen pauses or is destroyed.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.Utils
import org.jetbrains.anko.startActivity

class CreateGroupCoinsRedActivity : BaseActivity() {

    private var groupId: Long? = null
    private var number = 0


    /**
     * Issues the group chat red packet config query; all three callback values are ignored, so
     * nothing on this screen reads the reply.
     */
    override fun initEventAndData() {
        WalletInfoUtilsV2.getInstance().queryGroupChatRedConfig { _, _, _ ->
        }
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_create_group_coins_red
    }

    override fun initUI() {
        // The intent must carry the id extra as a Long or this cast throws, while the value extra
        // falls back to 0 when absent or not an Int.
        groupId = intent.getExtraId() as Long
        number = intent.getExtraValue() as? Int ?: 0

        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            startActivity<NewWalletRedDetailActivity>("extraData" to 1)
        }
        initMagicIndicator()
        initPager()
    }

    private fun initPager() {
        val titlePager = findViewById<ViewPager>(R.id.viewPager)
        // Position 0 gives the random fragment, 1 the fixed one and any other position the
        // exclusive one, matching the order of titles.
        titlePager.adapter = object : TabFragmentPagerAdapter(supportFragmentManager, titles) {
            override fun getTabItem(position: Int): Fragment? {
                return (if (position == 0) {
                    GroupCoinsRedFragment()
                } else if (position == 1) {
                    GroupCoinsRedFixedFragment()
                } else {
                    GroupCoinsRedExclusiveFragment()
                }).also {
                    // Each fragment gets a new Bundle holding all of the activity's extras, so it
                    // reads the same id and value the activity received.
                    it.arguments = Bundle().apply {
                        putAll(intent.extras)
                    }
                }
            }
        }
    }

    /**
     * Assigned in initMagicIndicator; reading it before that call throws.
     */
    private lateinit var mCommonNavigator: CommonNavigator

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.setAdjustMode(true)

        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val simplePagerTitleView: SimplePagerTitleView? = SimplePagerTitleView(context)
                simplePagerTitleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                simplePagerTitleView?.text = titles[index]
                simplePagerTitleView!!.normalColor = ContextCompat.getColor(mActivity, R.color.white)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(mActivity, R.color.red_fb5858)
                // Tapping title n moves the pager to page n.
                simplePagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.viewPager).currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // A 32dp line height with a 36f corner radius draws a tall rounded block behind
                // the title, and the 2dp value serves as both x and y offset.
                val lineHeight = DensityUtil.dp2px(context, 32f)
                val xOffset = DensityUtil.dp2px(context, 2f)
                indicator.lineHeight = lineHeight
                indicator.roundRadius = 36f
                indicator.xOffset = xOffset
                indicator.yOffset = xOffset
                indicator.setColors(ContextCompat.getColor(context, com.jallalia.lib.R.color.yellow_ffeec2))
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        // Binding makes pager scrolls and page changes move the indicator, while the title click
        // listeners drive the other direction.
        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), findViewById(R.id.viewPager))
    }

    /**
     * Runs at construction, before initUI, reading strings through Utils.getContext(). The order
     * random, fixed, exclusive must match getTabItem, and its size of 3 sets the indicator's
     * count.
     */
    private val titles =
            arrayOf(Utils.getContext().getString(R.string.red_random_red), Utils.getContext().getString(R.string.red_fix_red), "专属红包")

    override fun onPause() {
        // Hides the keyboard via the action bar view before pausing, so input opened in a tab does
        // not stay on screen.
        KeyBoardUtils.hideSoftInput(findViewById<CusActionBar>(R.id.cusActionBar))
        super.onPause()
    }

    override fun onDestroy() {
        KeyBoardUtils.hideSoftInput(findViewById<CusActionBar>(R.id.cusActionBar))
        super.onDestroy()
    }
}
