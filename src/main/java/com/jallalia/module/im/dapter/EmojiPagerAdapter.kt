/*
 * Shows a fixed set of three pages in a ViewPager, each a TextView labelled with its position. The
 * TextView itself is the page key, so isViewFromObject compares by equality and destroyItem
 * removes that same view.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

class EmojiPagerAdapter(var context: Context):PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
       return view == obj
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val textView = TextView(context)
        textView.text = "第$position"
        view.addView(textView)
        return  textView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return 3
    }
}
