package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * A TextView built from styled pieces: each setAutoBabushaText call adds one piece (text, size in
 * sp, colour, typeface style or background colour, an optional click), display() shows them all,
 * reset() starts over.
 */
open class BabushkaText : AppCompatTextView {

    private val mPieces = ArrayList<Piece>()

    /** Icons placed over one character of the text, by its position in the pieces' joined text. */
    private val mIcons = ArrayList<Pair<Int, Int>>()

    @DrawableRes
    private var mIconRes: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Adds a piece. bgColor 0 leaves the background clear. A piece with a click is a link,
     * underlined unless underline is false.
     */
    fun setAutoBabushaText(
        text: String?,
        textSize: Int,
        @ColorRes textColor: Int,
        @ColorRes bgColor: Int = 0,
        underline: Boolean = true,
        click: ((View) -> Unit)? = null
    ) {
        val builder = Piece.Builder(text ?: "")
            .textSize(textSize)
            .textColor(ContextCompat.getColor(context, textColor))
            .underline(click != null && underline)
        if (bgColor != 0) {
            builder.backgroundColor(ContextCompat.getColor(context, bgColor))
        }
        if (click != null) {
            builder.click(click)
        }
        mPieces.add(builder.build())
    }

    /** Adds a plain piece in the given typeface style (Typeface.NORMAL, Typeface.BOLD...). */
    fun setAutoBabushaText(text: String?, textSize: Int, @ColorRes textColor: Int, style: Int) {
        mPieces.add(
            Piece.Builder(text ?: "")
                .textSize(textSize)
                .textColor(ContextCompat.getColor(context, textColor))
                .style(style)
                .build()
        )
    }

    fun setAutoBabushaText(
        text: String?,
        textSize: Int,
        @ColorRes textColor: Int,
        underline: Boolean,
        click: ((View) -> Unit)? = null
    ) {
        setAutoBabushaText(text, textSize, textColor, 0, underline, click)
    }

    /** Shows the icon over the character at position of the text added so far (counted from 0). */
    fun setBabushaTextIcon(@DrawableRes iconRes: Int, position: Int) {
        mIcons.add(Pair(iconRes, position))
    }

    /** Shows the icon before all the pieces. */
    fun setIconRes(@DrawableRes iconRes: Int) {
        mIconRes = iconRes
    }

    /** Drops every piece and icon; the shown text stays until the next display(). */
    fun reset() {
        mPieces.clear()
        mIcons.clear()
        mIconRes = 0
    }

    /** Joins the pieces into one styled text and shows it. */
    fun display() {
        val builder = SpannableStringBuilder()
        var clickable = false
        for (piece in mPieces) {
            val start = builder.length
            builder.append(piece.text)
            val end = builder.length
            if (start == end) continue
            if (piece.textSize > 0) {
                builder.setSpan(AbsoluteSizeSpan(piece.textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (piece.style != Typeface.NORMAL) {
                builder.setSpan(StyleSpan(piece.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (piece.backgroundColor != 0) {
                builder.setSpan(BackgroundColorSpan(piece.backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val click = piece.click
            if (click != null) {
                clickable = true
                builder.setSpan(PieceClickSpan(piece, click), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            piece.textColor?.let {
                builder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        for ((iconRes, position) in mIcons) {
            if (position >= 0 && position < builder.length) {
                iconSpan(iconRes)?.let {
                    builder.setSpan(it, position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        if (mIconRes != 0) {
            iconSpan(mIconRes)?.let {
                builder.insert(0, "  ")
                builder.setSpan(it, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (clickable) {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = 0
        }
        text = builder
    }

    private fun iconSpan(@DrawableRes iconRes: Int): ImageSpan? {
        val drawable = ContextCompat.getDrawable(context, iconRes) ?: return null
        // The icon is scaled to the line's text height.
        val size = lineHeight.takeIf { it > 0 } ?: drawable.intrinsicHeight
        val w = if (drawable.intrinsicHeight > 0) drawable.intrinsicWidth * size / drawable.intrinsicHeight else size
        drawable.setBounds(0, 0, if (w > 0) w else size, size)
        return ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
    }

    private class PieceClickSpan(private val piece: Piece, private val click: (View) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            click(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            piece.textColor?.let { ds.color = it }
            ds.isUnderlineText = piece.underline
        }
    }

    /** One styled run of text. textSize is in sp (0: the view's size); colours are colour values. */
    class Piece private constructor(builder: Builder) {
        val text: String = builder.text
        val textSize: Int = builder.textSize
        val textColor: Int? = builder.textColor
        val backgroundColor: Int = builder.backgroundColor
        val style: Int = builder.style
        val underline: Boolean = builder.underline
        val click: ((View) -> Unit)? = builder.click

        class Builder(internal val text: String) {
            internal var textSize = 0
            internal var textColor: Int? = null
            internal var backgroundColor = 0
            internal var style = Typeface.NORMAL
            internal var underline = false
            internal var click: ((View) -> Unit)? = null

            fun textSize(textSize: Int) = apply { this.textSize = textSize }
            fun textColor(textColor: Int) = apply { this.textColor = textColor }
            fun backgroundColor(backgroundColor: Int) = apply { this.backgroundColor = backgroundColor }
            fun style(style: Int) = apply { this.style = style }
            fun underline(underline: Boolean) = apply { this.underline = underline }
            fun click(click: (View) -> Unit) = apply { this.click = click }
            fun build() = Piece(this)
        }
    }
}
