/*
 * Grid adapter for Unicode emoji strings. Each cell is a TextView built in code, and its string is
 * turned into emoji spans sized from the text size. A tap goes to the fragment's often callback.
 * Entries equal to "0" are hidden and ignore taps. On attach, ScrollUtil decides whether a cell is
 * made invisible and tracked, and tracked cells are removed from it on detach.
 */
package com.jallalia.lib.sticket.ui

import android.app.Activity
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.sticket.utils.ScrollUtil

class EmojiGridAdapter(list: List<String>, private val tvLp: ViewGroup.MarginLayoutParams, private val emojiFragment: EmojiFragment, context: Activity, layoutId: Int) : CommonAdapter<String>(context, layoutId, list) {

    /**
     * Builds the TextView in code instead of inflating layoutId. Every cell shares the single tvLp
     * object passed in by swapEmoji.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textview = TextView(parent.context).apply {
            textSize = 18f
            gravity = Gravity.CENTER
            layoutParams = tvLp
        }
        return ViewHolder.createViewHolder(parent.context, textview)
    }

    override fun convert(holder: ViewHolder, t: String, position: Int) {
        val tvEmoji = holder.convertView as TextView
        if ("0" == t) {
            tvEmoji.visibility = View.GONE
        } else {
            val textSize = tvEmoji.textSize.toInt()
            // Span size is the pixel text size plus 40%, truncated. Example: 54 px gives 54 + 21 =
            // 75.
            val v: Int = textSize + (0.4 * textSize).toInt()
            val spannableString = SpannableString(t)
            EmojixUtils.addEmojis(tvEmoji.context, spannableString, v, 1, v, 0, t.length)
            tvEmoji.text = spannableString
            tvEmoji.visibility = View.VISIBLE
        }

        // The listener is set on every bind, so a recycled cell always sends its current string.
        tvEmoji.setOnClickListener {
            if ("0" != t) {
                emojiFragment.mEmojiCallBack?.often(t)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val tvEmoji = holder.convertView as TextView
        // Cells at positions ScrollUtil accepts start fully transparent and are handed to it. All
        // others are forced visible and removed, because a recycled view may have been tracked
        // before.
        if (ScrollUtil.getInstance().isAccordPosition(holder.adapterPosition)) {
            tvEmoji.alpha = 0f
            ScrollUtil.getInstance().addView(tvEmoji)
        } else {
            tvEmoji.alpha = 1f
            ScrollUtil.getInstance().removeView(tvEmoji)
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        val tvEmoji = holder.convertView as TextView
        // Only positions ScrollUtil accepts are unregistered, and this happens before the base
        // detach runs.
        if (ScrollUtil.getInstance().isAccordPosition(holder.adapterPosition)) {
            ScrollUtil.getInstance().removeView(tvEmoji)
        }
        super.onViewDetachedFromWindow(holder)
    }
}
