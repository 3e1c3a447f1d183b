package com.mellarix.mediautilsdemo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 录制进度: a ring around the record button, filled clockwise from the top as progress goes from 0
 * to 100; the listener hears when it is full.
 */
class VideoProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnProgressEndListener {
        fun onProgressEndListener()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.parseColor("#00D394")
    }
    private val oval = RectF()
    private var progress = 0
    private var isCancel = false
    private var listener: OnProgressEndListener? = null

    fun setOnProgressEndListener(listener: OnProgressEndListener?) {
        this.listener = listener
    }

    /**
     * @param cancel true clears the ring until the next progress
     */
    fun setCancel(cancel: Boolean) {
        isCancel = cancel
        if (cancel) progress = 0
        invalidate()
    }

    fun setProgress(progress: Int) {
        isCancel = false
        this.progress = progress.coerceIn(0, 100)
        invalidate()
        if (this.progress == 100) listener?.onProgressEndListener()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isCancel || progress == 0) return
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, paint)
    }
}
