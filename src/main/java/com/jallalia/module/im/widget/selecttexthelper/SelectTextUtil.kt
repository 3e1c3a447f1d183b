package com.jallalia.module.im.widget.selecttexthelper

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

/**
 * 划选文字用到的换算：触点到文字偏移、屏幕宽度、dp 转 px。
 */
object SelectTextUtil {

    /** The character offset under (x, y), given in the TextView's own coordinates. */
    @JvmStatic
    fun getPreciseOffset(textView: TextView, x: Int, y: Int): Int {
        val layout = textView.layout ?: return -1
        val topVisibleLine = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(topVisibleLine, x.toFloat())
        val offsetX = layout.getPrimaryHorizontal(offset).toInt()
        // Past the middle of the last character of a line, the offset moves to the line end.
        return if (offsetX > x) layout.getOffsetToLeftOf(offset) else offset
    }

    /**
     * Like getPreciseOffset, but keeps previousOffset while the finger stays within the
     * character's half-width around it, so a handle does not flicker between two offsets.
     */
    @JvmStatic
    fun getHysteresisOffset(textView: TextView, x: Int, y: Int, previousOffset: Int): Int {
        val layout = textView.layout ?: return previousOffset
        var line = layout.getLineForVertical(y)
        // Near the top of the next line, stay on the previous one.
        if (isEndOfLineOffset(layout, previousOffset)) {
            val left = layout.getPrimaryHorizontal(previousOffset - 1).toInt()
            val right = layout.getLineRight(line).toInt()
            val threshold = (right - left) / 2
            if (line == layout.getLineForOffset(previousOffset - 1) && x > right - threshold) return previousOffset
        }
        val previousLine = layout.getLineForOffset(previousOffset)
        val previousLineTop = layout.getLineTop(previousLine)
        val previousLineBottom = layout.getLineBottom(previousLine)
        val hysteresisThreshold = (previousLineBottom - previousLineTop) / 2
        // Keep the line while y is within half a line of it.
        if ((line == previousLine + 1 && y - previousLineBottom < hysteresisThreshold) ||
            (line == previousLine - 1 && previousLineTop - y < hysteresisThreshold)
        ) {
            line = previousLine
        }
        var offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // The last offset of a line that is not the last line belongs to the next line.
        if (offset < textView.text.length - 1) {
            if (isEndOfLineOffset(layout, offset + 1)) {
                val left = layout.getPrimaryHorizontal(offset).toInt()
                val right = layout.getLineRight(line).toInt()
                val threshold = (right - left) / 2
                if (x > right - threshold) offset += 1
            }
        }
        return offset
    }

    private fun isEndOfLineOffset(layout: android.text.Layout, offset: Int): Boolean =
        offset > 0 && layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
