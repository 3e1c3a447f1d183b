/*
 * Shows one page per entry of titles, which also gives the page count and each page's title. The
 * subclass supplies the pages through getTabItem. getItem throws IllegalArgumentException naming
 * the position when getTabItem returns null.
 */
package com.jallalia.lib.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A FragmentPagerAdapter with one page per title; the subclass makes each page's fragment.
 */
abstract class TabFragmentPagerAdapter(fm: FragmentManager, private val titles: Array<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    abstract fun getTabItem(position: Int): Fragment?

    override fun getItem(position: Int): Fragment {
        return requireNotNull(getTabItem(position)) { "no fragment for tab $position" }
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
