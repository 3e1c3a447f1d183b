package com.jallalia.module.im.widget.linktext

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

/**
 * 聊天文本：识别网址和电话并可点击，可高亮一段文字（如“点击加载更多”），可显示划选的背景。
 * A burned (destroyed) message shows plain text without links.
 */
class AutoLinkTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    // Nullable: TextView's constructor calls setText before these fields are initialised.
    private var modes: MutableSet<AutoLinkMode>? = null
    private var onAutoLinkClick: ((AutoLinkMode, String) -> Unit)? = null
    private var isDestroyed = false
    private var selectionSpan: BackgroundColorSpan? = null

    /** 划选文字的背景色 */
    var mSelectTextBackgroundColor: Int = 0

    fun addAutoLinkMode(vararg mode: AutoLinkMode) {
        (modes ?: linkedSetOf<AutoLinkMode>().also { modes = it }).addAll(mode)
    }

    fun setAutoLinkOnClickListener(listener: (AutoLinkMode, String) -> Unit) {
        onAutoLinkClick = listener
    }

    /** 阅后即焚等已销毁的消息不识别链接 */
    fun isDestroy(destroy: Boolean) {
        isDestroyed = destroy
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val linkModes = modes
        if (text == null || isDestroyed || linkModes.isNullOrEmpty()) {
            super.setText(text, type)
            return
        }
        val spannable = SpannableString(text)
        var hasLink = false
        for (mode in linkModes) {
            val matcher = patternOf(mode).matcher(text)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                // A phone pattern also matches digits inside a URL; the URL span wins.
                if (spannable.getSpans(start, end, LinkSpan::class.java).isNotEmpty()) continue
                spannable.setSpan(LinkSpan(mode, matcher.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                hasLink = true
            }
        }
        if (hasLink && movementMethod !is LinkMovementMethod) {
            movementMethod = LinkMovementMethod.getInstance()
        }
        super.setText(spannable, BufferType.SPANNABLE)
    }

    /** Sets the text and colours the part equal to highlight (the "load more" line). */
    fun setText(text: CharSequence?, highlight: String, type: BufferType) {
        setText(text, type)
        val current = this.text ?: return
        val start = current.toString().lastIndexOf(highlight)
        if (highlight.isEmpty() || start < 0) return
        val spannable = SpannableString(current)
        spannable.setSpan(ForegroundColorSpan(linkTextColors.defaultColor), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(spannable, BufferType.SPANNABLE)
    }

    /** 显示划选范围的背景；(-1, -1) 清除 */
    fun setSelection(start: Int, end: Int) {
        val current = text ?: return
        // The text is kept Spannable (an Editable once a watcher is added) and marked in place: setting it
        // again would drop a wrap_content view's layout, which the selection handles read next.
        val spannable = current as? Spannable ?: SpannableString(current)
        selectionSpan?.let { spannable.removeSpan(it) }
        selectionSpan = null
        if (start >= 0 && end > start && end <= spannable.length) {
            val span = BackgroundColorSpan(mSelectTextBackgroundColor)
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            selectionSpan = span
        }
        if (spannable !== current) super.setText(spannable, BufferType.SPANNABLE) else invalidate()
    }

    private fun patternOf(mode: AutoLinkMode): Pattern = when (mode) {
        AutoLinkMode.MODE_URL -> Patterns.WEB_URL
        AutoLinkMode.MODE_PHONE -> PHONE
    }

    private inner class LinkSpan(val mode: AutoLinkMode, val value: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            onAutoLinkClick?.invoke(mode, value)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = linkTextColors.defaultColor
            ds.isUnderlineText = false
        }
    }

    private companion object {
        /** 7 to 15 digits, optionally with a leading + and separators. */
        val PHONE: Pattern = Pattern.compile("\\+?\\d[\\d\\- ]{5,13}\\d")
    }
}
