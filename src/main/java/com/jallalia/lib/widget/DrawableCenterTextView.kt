/*
 * Shifts the whole drawing right by half the unused width when a left compound drawable is set, so
 * drawable, drawable padding and text stay centred as one group; without one, it draws as a plain
 * TextView.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose left drawable and text are centred together, as one group.
 */
class DrawableCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            val textWidth = paint.measureText(text.toString())
            val bodyWidth = textWidth + compoundDrawablePadding + left.intrinsicWidth
            val available = width - paddingLeft - paddingRight
            // Only when the group is narrower than the space: available 300 px and body 200 px
            // give a 50 px shift.
            if (bodyWidth < available) {
                canvas.save()
                canvas.translate((available - bodyWidth) / 2f, 0f)
                super.onDraw(canvas)
                canvas.restore()
                return
            }
        }
        super.onDraw(canvas)
    }
}
