/*
 * Draws a download progress bar: a grey rounded track across the whole view, a green rounded fill
 * from the left, and the white percentage label centred inside the end of the fill.
 * setCurrentProgress stores the text and the clamped fraction and invalidates, so onDraw reads
 * both on the next frame.
 */
package com.jallalia.module.setting.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 下载进度条: a rounded bar filled to the current fraction, with the percentage text at the end of
 * the filled part.
 */
class NumberProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * resources.displayMetrics.scaledDensity
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val rect = RectF()
    private var progressText = "0"
    private var progress = 0f

    /**
     * @param text percentage without the sign, e.g. "42"
     * @param progress fraction from 0 to 1
     */
    fun setCurrentProgress(text: String, progress: Float) {
        this.progressText = text
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val r = h / 2
        rect.set(0f, 0f, width.toFloat(), h)
        barPaint.color = Color.parseColor("#E5E5E5")
        canvas.drawRoundRect(rect, r, r, barPaint)
        val label = "$progressText%"
        val labelWidth = textPaint.measureText(label) + h
        // The fill is never shorter than the label plus one bar height, so the label always fits
        // inside it; e.g. width 300, progress 0.1, label 30 px, height 20: 30 against 50, so end
        // is 50.
        val end = (width * progress).coerceAtLeast(labelWidth)
        rect.set(0f, 0f, end, h)
        barPaint.color = Color.parseColor("#00D394")
        canvas.drawRoundRect(rect, r, r, barPaint)
        // Moves the middle of the glyphs' ascent-to-descent box onto the bar's centre line, which
        // centres the text vertically.
        val baseline = r - (textPaint.descent() + textPaint.ascent()) / 2
        // The label is centred in the last labelWidth of the fill, leaving half a bar height of
        // padding on each side.
        canvas.drawText(label, end - labelWidth / 2, baseline, textPaint)
    }
}
