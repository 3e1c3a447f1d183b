/*
 * Attaches emoji handling to views and passes emoji-span insertion on to the Emojix library. The
 * proportion-based wrapView walks a view tree lazily. A group gets a layout listener that wraps
 * its children on every layout pass, and a text view gets one EmojiTextWatcher. View tags stop
 * either listener from being added twice.
 */
package com.jallalia.lib.sticket.utils

import android.content.Context
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.nekocode.emojix.EmojiconHandler
import cn.nekocode.emojix.Emojix
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.listener.EmojiTextWatcher

object EmojixUtils {

    fun wrapView(view: View) {
        Emojix.wrapView(view)
    }

    /**
     * Views that are neither TextView nor ViewGroup are left untouched, and so is null.
     */
    fun wrapView(view: View?, proportion: Double) {
        when (view) {
            null -> return
            is TextView -> {
                // if emojix watcher exist, return
                if (view.getTag(R.id.tag_emojix_watcher) != null)
                    return

                // Set the emojix watcher
                val emojiTextWatcher =
                    EmojiTextWatcher(view, proportion)
                view.addTextChangedListener(emojiTextWatcher)
                // The tag makes later calls return early, which matters because the group's layout
                // listener calls this for every child on every layout.
                view.setTag(R.id.tag_emojix_watcher, emojiTextWatcher)
            }
            is ViewGroup -> {
                // if layout change listener exist, return
                if (view.getTag(R.id.tag_layout_listener) != null)
                    return

                // Set the layout change listener
                val layoutChangeListener =
                    View.OnLayoutChangeListener { v: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
                        val viewGroup = v as ViewGroup
                        // Children added after the first layout are picked up on the next layout
                        // pass, and nested groups recurse through this same method.
                        for (i in 0 until viewGroup.childCount) {
                            // Children are wrapped with the same proportion as their group.
                            wrapView(viewGroup.getChildAt(i), proportion)
                        }
                    }
                view.addOnLayoutChangeListener(layoutChangeListener)
                view.setTag(R.id.tag_layout_listener, layoutChangeListener)
            }
        }
    }

    fun addEmojis(
        context: Context, text: Spannable, emojiSize: Int,
        emojiAlignment: Int, textSize: Int, index: Int, length: Int,
    ) {
        EmojiconHandler.addEmojis(
            context, text, emojiSize,
            emojiAlignment, textSize, index, length
        )
    }

}
