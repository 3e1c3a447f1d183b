/*
 * Hosts a tabbed pager of bill lists, with tab titles taken from the red_bill_tag string array.
 * The same titles feed both the indicator and the pager adapter, so tabs and pages match in count
 * and order. Each page is a BillChildFragment given its tab position as "extraType". Each child is
 * recorded in mFragments, so renderBillDel can clear every list when the presenter reports that
 * all bills were deleted.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.BillContract
import com.jallalia.lib.red.presenter.BillPresenter
import com.jallalia.lib.widget.TabFragmentPagerAdapter

/**
 * 账单列表界面
 */
@RequiresPresenter(BillPresenter::class)
class BillListActivity : BaseMVPActivity<BillPresenter>(), BillContract.View {

    /**
     * Collects each child fragment that getTabItem creates, in creation order.
     */
    private val mFragments = mutableListOf<BillChildFragment>()

    /**
     * Only a full deletion acts here; a single billId deletion is not handled in this method.
     */
    override fun renderBillDel(billId: Long?, allDel: Boolean) {
        if (allDel) {
            mFragments.forEach {
                it.clearAllData()
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_bill_list
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        initMagicIndicator()
        initPager()
    }

    private fun initPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : TabFragmentPagerAdapter(supportFragmentManager, getChannels()) {
            override fun getTabItem(position: Int): Fragment {
                return BillChildFragment().apply {
                    val bundle = Bundle()
                    // The position is the zero-based tab index, so the first tab's child receives
                    // 0.
                    bundle.putInt("extraType", position)
                    arguments = bundle
                    mFragments.add(this)
                }
            }
        }
    }


    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.adjustMode = true
        commonNavigator.adapter = BaseFragmentPagerAdapter(getChannels()).apply {
            // Tapping a title moves the pager to that page; ViewPagerHelper.bind below keeps the
            // indicator following swipes.
            setTitleClickListener { position ->
                findViewById<ViewPager>(R.id.viewPager).currentItem = position
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), findViewById(R.id.viewPager))
    }

    /**
     * Read from resources on each call; both adapters call it once.
     */
    private fun getChannels(): Array<String> {
        return StringUtils.getStringArray(R.array.red_bill_tag)
    }

}
