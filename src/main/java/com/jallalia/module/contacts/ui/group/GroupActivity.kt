/*
 * Shows the user's groups in a tabbed pager with a search entry. initUI builds the indicator first
 * and then the pager, and both take their tabs from CHANNELS. ViewPagerHelper.bind ties the
 * indicator to the pager, and clicking a title moves the pager to that page. Each page is a
 * GroupFragment that gets its position through the "extraType" argument. The action bar's more
 * button opens GroupSearchActivity.
 */
package com.jallalia.module.contacts.ui.group

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.module.contacts.R
import kotlinx.android.synthetic.main.activity_group.*
import org.jetbrains.anko.startActivity

@Route(path = "/contacts/my_group")
class GroupActivity : BaseActivity() {
    private lateinit var mCommonNavigator: CommonNavigator
    /**
     * Holds a single entry, so the indicator and the pager are both built from a one-element tab
     * list.
     */
    private val CHANNELS =
        arrayOf("")

    override fun getContentViewId(): Int {
        return R.layout.activity_group
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        initMagicIndicator()
        initPager()

    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            startActivity<GroupSearchActivity>()
        }
    }

    private fun initPager() {
        // Keeps up to two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter =
                object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
                    override fun getTabItem(position: Int): Fragment {
                        // A new fragment is built on each call, and its page position becomes the
                        // "extraType" argument that GroupFragment reads in onAttach.
                        val fragment = GroupFragment()
                        val bundle = Bundle()
                        bundle.putInt("extraType", position)
                        fragment.arguments = bundle
                        return fragment
                    }
                    // The empty body means the base destroyItem never runs, so pages are not
                    // removed when they leave the offscreen range.
                    override fun destroyItem(container: View, position: Int, `object`: Any) {}
                }
    }

    /**
     * 初始化指示器
     */
    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.setAdjustMode(true)
        val baseFragmentPagerAdapter = BaseFragmentPagerAdapter(CHANNELS)
        baseFragmentPagerAdapter.setTitleClickListener { position ->
            viewPager.currentItem = position
        }
        mCommonNavigator.adapter = baseFragmentPagerAdapter
        magicIndicator.navigator = mCommonNavigator

        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }
}
