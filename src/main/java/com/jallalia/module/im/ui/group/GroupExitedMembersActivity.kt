/*
 * Shows two lists of GroupExitedMembersFragment for one group, with a ViewPager for paging and a
 * MagicIndicator for the tab bar. Each page receives the group id from the intent and its own tab
 * title as "extraType", so the fragment tells the two lists apart by that title string.
 */
package com.jallalia.module.im.ui.group

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import android.os.Bundle
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.lib.widget.extend.bindIndicator
import com.jallalia.module.im.R

class GroupExitedMembersActivity : BaseActivity() {

    private var mCommonNavigator: CommonNavigator? = null

    /**
     * Builds the titles anew on each call; the adapter, every page and the indicator all use it,
     * and its order (self exit first, removed second) decides which page is which.
     */
    fun tags() = arrayOf(
        StringUtils.getString(R.string.self_exit_group),
        StringUtils.getString(R.string.im_removed_from_group_chat)
    )

    override fun initUI() {
        super.initUI()
        // Read once here and captured by the adapter, so every page gets the same group id.
        val groupId: Long = intent.extraId as Long
        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = object : TabFragmentPagerAdapter(supportFragmentManager, tags()) {
                override fun getTabItem(position: Int): Fragment {
                    // A new fragment is built for each requested position; for example, position 1
                    // receives the removed-from-group title.
                    return GroupExitedMembersFragment().apply {
                        arguments = Bundle().apply {
                            putString("extraType", tags()[position])
                            putLong("extraId", groupId)
                        }
                    }
                }
            }
        }
        initMagicIndicator()
    }

    /**
     * 绑定指示器与ViewPager
     */
    private fun initMagicIndicator() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        // Passes the same tags so the indicator labels line up with the pages; initUI calls this
        // after the adapter is attached.
        mCommonNavigator = viewPager.bindIndicator(magicIndicator, tags())
    }

    override fun getContentViewId(): Int = R.layout.activity_group_exited_members

    override fun initEventAndData() {
    }
}
