/*
 * Reports to a listener whether its text overflowed, and in single-line mode draws its own
 * ellipsis. Each onDraw computes the flag from the current layout and posts the view as a
 * Runnable, so run() delivers it after the draw pass. Single-line truncation rewrites the text
 * with setText, which triggers another draw.
 */
package com.jallalia.lib.sticket.widght

import android.content.Context
import android.graphics.Canvas
import android.text.SpannableStringBuilder
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.jallalia.lib.utlis.LogUtil

class EmojiTextView : AppCompatTextView, Runnable {
    fun setTextControlListener(textControlListener: TextControlListener) {
        this.textControlListener = textControlListener
    }

    override fun onDraw(canvas: Canvas) {
        val ellipsis = "..."
        val suffix = "                                         "
        val singleLine = maxLines == 1
        if (singleLine) {
            val text: CharSequence = getText()
            val end: Int = layout.getLineVisibleEnd(0)
            // True when the text extends past the first line's visible end or already carries the
            // ellipsis-and-spaces marker, so the redraw after truncation still reports overflow.
            hasEllipsize = !(text.length <= end && !text.toString().contains(ellipsis+suffix))
            post(this)
            // If the text is longer than the first line, then it has
            // definitely been ellipsized by the TextView. We just need
            // to remove the ellipsis and add our own.
            if (end != 0 && text.length > end && !text.toString().contains(ellipsis+suffix)) {
                val ch = Character.toChars(text.toString().codePointBefore(end))
                val c=String(ch)
                //将最后一个可见字符（可能是4字节的emoji）转为字符串，避免把emoji截断
                val length = c.length
                // Cuts at the start of the last visible code point. For example, "abcdef" with
                // visible end 4 gives c "d", and indexOf from 3 gives 3, so the prefix is "abc".
                // "abcd" is kept when "abcd..." measures under the width; otherwise only "abc" is
                // kept.
                val charSequence: CharSequence =
                    text.subSequence(0, text.toString().indexOf(c, end - length))
                val builder = SpannableStringBuilder()
                if (paint.measureText(charSequence.toString() + c.toString() + ellipsis) < width) {
                    builder.append(charSequence.toString() + c.toString())
                } else {
                    builder.append(charSequence)
                }
                builder.append(ellipsis + suffix)

                LogUtil.e("----------------$builder")

                // setText causes another draw, and the marker check above keeps that pass from
                // cutting again.
                setText(builder)
            }
        } else {
            hasEllipsize = layout.lineCount > 1
            post(this)
        }
        super.onDraw(canvas)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var textControlListener: TextControlListener? = null
    private var hasEllipsize = false
    /**
     * Runs on the UI thread after the draw that posted it, and does nothing once
     * onDetachedFromWindow has cleared the listener.
     */
    override fun run() {
        textControlListener?.control(hasEllipsize)
    }

    interface TextControlListener {
        fun control(hasEllipse: Boolean)
    }

    override fun onDetachedFromWindow() {
        if(null != textControlListener){
            textControlListener = null
        }
        super.onDetachedFromWindow()
    }

}
