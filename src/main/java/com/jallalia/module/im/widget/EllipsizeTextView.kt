/*
 * TextView that checks, before each draw, whether the laid-out text runs past maxLines. If it
 * does, the text is cut at the end of the last allowed line, three more characters are dropped,
 * and "..." is added.
 */
package com.jallalia.module.im.widget

import android.content.Context
import android.graphics.Canvas
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.utlis.LogUtil

class EllipsizeTextView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defaultStyleAttr: Int = 0
) : AppCompatTextView(context, attributes, defaultStyleAttr) {

    override fun onDraw(canvas: Canvas) {

        val charSequence = text
        if (lineCount > maxLines) {
            var lineEndIndex : Int? = null
            layout?.apply {
                // getLineEnd gives the index just past the last character of line maxLines - 1.
                // With maxLines 2 and a second line ending at 40, 37 characters are kept before
                // "...".
                lineEndIndex = layout.getLineEnd(maxLines - 1)
            }

            if (charSequence != null && lineEndIndex != null) {
                val spannableStringBuilder = SpannableStringBuilder()
                LogUtil.d("文本lineEndIndex->$lineEndIndex " +"  maxLines - 1 ->${maxLines - 1}" +
                        " charSequence.subSequence->${charSequence.subSequence(0, (lineEndIndex!! - 1).coerceAtLeast(0)).length}   " +
                        "lineCount->${lineCount} ")
                // coerceAtLeast(0) keeps the end index from going negative when the line end is
                // under 3.
                spannableStringBuilder.append(charSequence.subSequence(0, (lineEndIndex!! - 3).coerceAtLeast(0))).append("...")
                // The ellipsis goes into the text itself, so getText afterwards returns the
                // shortened string.
                setText(spannableStringBuilder)
            }
        }
        super.onDraw(canvas)
    }
}
