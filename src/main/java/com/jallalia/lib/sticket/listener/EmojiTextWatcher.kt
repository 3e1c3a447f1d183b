/*
 * Remembers where the latest edit inserted text and then passes only that range to
 * EmojixUtils.addEmojis, so text outside the inserted range is left alone.
 */
package com.jallalia.lib.sticket.listener

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.DynamicDrawableSpan
import android.widget.TextView
import com.jallalia.lib.sticket.utils.EmojixUtils

/**
 * Draws the emoji typed or set in a TextView as Emojix images, proportion times the text size.
 */
class EmojiTextWatcher(private val textView: TextView, private val proportion: Double) : TextWatcher {

    private var start = 0
    private var count = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Start and length of the inserted text, read later by afterTextChanged.
        this.start = start
        this.count = count
    }

    override fun afterTextChanged(s: Editable?) {
        // A pure deletion has count 0 and needs no new images.
        if (s == null || count <= 0) return
        val textSize = textView.textSize.toInt()
        // A 42 px text size with proportion 1.2 gives 50 px images.
        val emojiSize = (textSize * proportion).toInt()
        val end = minOf(start + count, s.length)
        if (start >= end) return
        EmojixUtils.addEmojis(
            textView.context, s as Spannable, emojiSize,
            DynamicDrawableSpan.ALIGN_BASELINE, textSize, start, end - start
        )
    }
}
