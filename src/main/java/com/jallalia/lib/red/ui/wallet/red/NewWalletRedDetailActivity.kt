/*
 * Shows the user's red packet history as two swipeable tabs, one for received and one for sent,
 * with a summary header above them. The tab strip and the ViewPager are linked, so tapping a title
 * or swiping a page changes the selected page. Each page is a NewWalletRedListFragment that
 * receives its tab index and the launch type as arguments. Totals are stored per tab through
 * setRedCount, and the header is rebuilt from the values of whichever tab is selected.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSXStatistics
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_wallet_red_detail.*

@RequiresPresenter(NewBillPresenter::class)
class NewWalletRedDetailActivity : BaseMVPActivity<NewBillPresenter>(), NewBillContract.View {

    // Launch type read from the intent extra in initUI, defaulting to 0, and passed to every page
    // fragment as "extraType".
    private var mType: Int = 0
    // Selected tab index, which is 0 for received and anything else for sent. It changes only in
    // onPageSelected, so it stays 0 until the user changes pages.
    private var mPosition: Int = 0

    // Tab titles whose order sets the index meaning: 0 is received and 1 is sent. Its size gives
    // the tab count for both the navigator and the pager adapter.
    private val CHANNELS = arrayOf(
            Utils.getContext().getString(R.string.red_my_receive_red),
            Utils.getContext().getString(R.string.red_send_red))

    // Gets every fragment that getTabItem creates.
    private val mFragments = ArrayList<NewWalletRedListFragment>()
    private lateinit var mCommonNavigator: CommonNavigator

    override fun getContentViewId(): Int {
        return R.layout.activity_wallet_red_detail
    }

    override fun initUI() {
        mType = (intent?.getExtraData() ?: 0) as Int
        cusActionBar.setMoreVisibility(false)
        // The indicator is built and bound to viewPager before the pager gets its adapter in
        // initPager.
        initMagicIndicator()
        initPager()
    }

    override fun initEventAndData() {
        // 显示用户信息
        val userInfo = UserInfoUtils.getInstance().userInfo
        val userIcon = userInfo?.userIcon
        ImageLoader.loadAvatar(userIcon, iv_head)
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        // Adjust mode is set so the two titles share the strip's width.
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return CHANNELS.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.textSize = 15f
                simplePagerTitleView.text = CHANNELS[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, com.jallalia.lib.R.color.theme_text_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, com.jallalia.lib.R.color.red_fb5858)
                // Tapping a title moves the pager, which triggers onPageSelected and so refreshes
                // the header.
                simplePagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // A 32dp line height with a 36px corner radius draws a white rounded pill behind
                // the title, not a thin underline. The 2dp offsets inset it on both axes.
                val lineHeight = DensityUtil.dp2px(context, 32f)
                val xOffset = DensityUtil.dp2px(context, 2f)
                indicator.lineHeight = lineHeight
                indicator.roundRadius = 36f
                indicator.xOffset = xOffset
                indicator.yOffset = xOffset
                indicator.setColors(ContextCompat.getColor(context, com.jallalia.lib.R.color.white))
                return indicator
            }
        }
        magicIndicator.navigator = mCommonNavigator

        // Keeps the indicator's highlight in step with the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initPager() {
        viewPager.adapter = object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
            override fun getTabItem(position: Int): Fragment {
                val fragment = NewWalletRedListFragment()
                val args = Bundle()
                // The fragment gets its tab index here, 0 for received and 1 for sent, matching
                // the order of CHANNELS.
                args.putInt("extraId", position)
                args.putInt("extraType", mType)
                fragment.arguments = args
                mFragments.add(fragment)
                return fragment
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Records the new tab before redrawing, because setTotalData chooses its branch from
            // mPosition.
            override fun onPageSelected(position: Int) {
                mPosition = position
                setTotalData()
            }
        })
    }

    // The header is rebuilt from four segments: nickname plus label at size 17, the currency sign
    // at 24, the amount at 40, and the count at 15. Calling reset first stops segments from the
    // previous tab from piling up, and display renders the result.
    private fun setTotalData() {
        if (mPosition == 0) {
            btv_total.reset()
            btv_total.setAutoBabushaText("${UserInfoUtils.getInstance().userInfo?.nickname} ${getString(R.string.red_total_receive)}",
                    17, R.color.yellow_ffeec2)
            btv_total.setAutoBabushaText("¥ ", 24, R.color.yellow_ffeec2)
            btv_total.setAutoBabushaText(RedUtils.getRealAmountByTwo(mIncomeTotal), 40, R.color.yellow_ffeec2, 1)
            btv_total.setAutoBabushaText(getString(R.string.red_total_receive_count, mIncomeCount), 15, R.color.yellow_ffeec2)
            btv_total.display()
        } else {
            btv_total.reset()
            btv_total.setAutoBabushaText("${UserInfoUtils.getInstance().userInfo?.nickname} ${getString(R.string.red_total_send)}",
                    17, R.color.yellow_ffeec2)
            btv_total.setAutoBabushaText("¥ ", 24, R.color.yellow_ffeec2)
            btv_total.setAutoBabushaText(RedUtils.getRealAmountByTwo(mSendTotal), 40, R.color.yellow_ffeec2, 1)
            btv_total.setAutoBabushaText(getString(R.string.red_total_send_count, mSendCount), 15, R.color.yellow_ffeec2)
            btv_total.display()
        }
    }

    override fun renderRedStatistics(data: BeanSXStatistics) {
    }

    // Totals and counts are kept per tab and shown as 0 and "0" until setRedCount supplies real
    // values.
    private var mIncomeTotal = 0L
    private var mSendTotal = 0L

    private var mIncomeCount = "0"
    private var mSendCount = "0"

    // A type of 0 stores received values, and any other type stores sent values. The redraw always
    // uses the selected tab, so setRedCount(1, 500, "3") while tab 0 is showing leaves the header
    // unchanged. Those values appear once tab 1 is selected.
    fun setRedCount(type: Int, total: Long, count: String) {
        if (type == 0) {
            mIncomeTotal = total
            mIncomeCount = count
        } else {
            mSendTotal = total
            mSendCount = count
        }
        setTotalData()
    }
}
