// Stand-in for Emojix (cn.nekocode.emojix.EmojiconHandler, not served). The library swaps emoji for its own bundled
// images, which are not here; this hands the drawing to the platform's emoji font instead: each emoji sequence in
// the given range (with its variation selectors, skin tones, keycaps, flags and ZWJ joins) gets a span that draws it
// at emojiSize px, on the baseline or at the bottom of the line as emojiAlignment says (DynamicDrawableSpan's values).
package cn.nekocode.emojix

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spannable
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ReplacementSpan

object EmojiconHandler {

    @JvmStatic
    fun addEmojis(context: Context, text: Spannable, emojiSize: Int, emojiAlignment: Int, textSize: Int, index: Int, length: Int) {
        val start = index.coerceIn(0, text.length)
        val end = (index + length).coerceIn(start, text.length)
        text.getSpans(start, end, EmojiSpan::class.java).forEach { text.removeSpan(it) }
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(text, i)
            val next = i + Character.charCount(cp)
            if (!isEmojiStart(cp, text, next)) {
                i = next
                continue
            }
            val stop = sequenceEnd(text, i, cp)
            text.setSpan(EmojiSpan(emojiSize, emojiAlignment), i, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i = stop
        }
    }

    private fun isEmojiStart(cp: Int, text: CharSequence, next: Int): Boolean = when {
        cp in 0x1F000..0x1FAFF -> cp !in 0x1F3FB..0x1F3FF
        cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF || cp in 0x2300..0x23FF -> true
        cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299 || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122 -> true
        // A digit, # or * becomes an emoji only as a keycap sequence.
        (cp in '0'.code..'9'.code || cp == '#'.code || cp == '*'.code) -> keycapFollows(text, next)
        else -> false
    }

    private fun keycapFollows(text: CharSequence, at: Int): Boolean {
        var j = at
        if (j < text.length && text[j].code == 0xFE0F) j++
        return j < text.length && text[j].code == 0x20E3
    }

    private fun sequenceEnd(text: CharSequence, from: Int, first: Int): Int {
        var j = from + Character.charCount(first)
        // Two regional indicators make one flag.
        if (first in 0x1F1E6..0x1F1FF && j < text.length) {
            val second = Character.codePointAt(text, j)
            if (second in 0x1F1E6..0x1F1FF) return j + Character.charCount(second)
        }
        while (j < text.length) {
            val cp = Character.codePointAt(text, j)
            when {
                cp == 0xFE0F || cp == 0xFE0E || cp == 0x20E3 || cp in 0x1F3FB..0x1F3FF || cp in 0xE0020..0xE007F -> j += Character.charCount(cp)
                cp == 0x200D && j + 1 < text.length -> {
                    val joined = Character.codePointAt(text, j + 1)
                    j += 1 + Character.charCount(joined)
                }
                else -> return j
            }
        }
        return j
    }

    /** Draws the emoji text it covers at a fixed pixel size. */
    class EmojiSpan(private val size: Int, private val alignment: Int) : ReplacementSpan() {

        private fun sized(paint: Paint): Paint = Paint(paint).apply { textSize = size.toFloat() }

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val p = sized(paint)
            if (fm != null) {
                val own = p.fontMetricsInt
                val line = paint.fontMetricsInt
                fm.ascent = minOf(line.ascent, own.ascent)
                fm.descent = maxOf(line.descent, own.descent)
                fm.top = minOf(line.top, own.top)
                fm.bottom = maxOf(line.bottom, own.bottom)
            }
            return p.measureText(text, start, end).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val p = sized(paint)
            val baseline = if (alignment == DynamicDrawableSpan.ALIGN_BASELINE) y.toFloat() else bottom - p.fontMetrics.descent
            canvas.drawText(text, start, end, x, baseline, p)
        }
    }
}
