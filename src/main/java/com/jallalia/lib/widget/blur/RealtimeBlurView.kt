/*
 * Keeps a blurred copy of the window content under the view and draws it as the view's own
 * background. An OnPreDrawListener, added on attach and removed on detach, calls capture before
 * frames. capture draws the root view shrunk into a reused bitmap, shifted so the view's own area
 * lands at the bitmap's origin, then box-blurs it in place. onDraw stretches that bitmap over the
 * view and paints overlayColor on top. capture and draw share isRendering, so the view leaves
 * itself out of its own capture.
 */
package com.jallalia.lib.widget.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

/**
 * Shows what lies behind it in its window, blurred and tinted: before each frame the window's
 * content under the view is drawn small, blurred (box blur) and drawn back scaled up.
 */
class RealtimeBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The bitmap is width / 4 by height / 4, so 400 × 200 px gives 100 × 50. A blur of radius 3
     * there spans about 7 × 4 = 28 view pixels once stretched back.
     */
    private val downsample = 4
    private val blurRadius = 3
    private val overlayColor = Color.argb(0xAA, 0xFF, 0xFF, 0xFF)
    private var bitmap: Bitmap? = null
    private var isRendering = false
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val src = Rect()
    private val dst = Rect()

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        // Returning true lets the frame go on; nothing is captured while the view is hidden,
        // unsized or already capturing.
        if (!isRendering && isShown && width > 0 && height > 0) capture()
        true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        bitmap?.recycle()
        bitmap = null
        super.onDetachedFromWindow()
    }

    private fun capture() {
        val decor = rootView ?: return
        // At least 1, so a view narrower or shorter than 4 px still gets a bitmap.
        val w = (width / downsample).coerceAtLeast(1)
        val h = (height / downsample).coerceAtLeast(1)
        val bmp = bitmap?.takeIf { it.width == w && it.height == h }
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bitmap?.recycle(); bitmap = it }
        val loc = IntArray(2)
        val decorLoc = IntArray(2)
        getLocationInWindow(loc)
        decor.getLocationInWindow(decorLoc)
        // Kept so that a failed draw can put the last picture back.
        val previous = IntArray(w * h)
        bmp.getPixels(previous, 0, w, 0, 0, w, h)
        val canvas = Canvas(bmp)
        // Cleared so that transparent parts of the window do not show the previous frame.
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR)
        canvas.save()
        canvas.scale(1f / downsample, 1f / downsample)
        // The translation comes after the scale, so it is in window units: a view 300 px below the
        // root's top shifts the drawing up 300, which is 75 bitmap rows.
        canvas.translate(-(loc[0] - decorLoc[0]).toFloat(), -(loc[1] - decorLoc[1]).toFloat())
        isRendering = true
        try {
            decor.draw(canvas)
        } catch (e: RuntimeException) {
            // A view that can't draw into a software canvas leaves the last picture in place.
            bmp.setPixels(previous, 0, w, 0, 0, w, h)
            return
        } finally {
            // finally clears the flag and restores the canvas after both a good draw and a failed
            // one.
            isRendering = false
            canvas.restore()
        }
        boxBlur(bmp, blurRadius)
    }

    override fun draw(canvas: Canvas) {
        // Skips drawing itself while the window is drawn into the capture.
        if (isRendering) return
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let {
            src.set(0, 0, it.width, it.height)
            dst.set(0, 0, width, height)
            canvas.drawBitmap(it, src, dst, paint)
        }
        canvas.drawColor(overlayColor)
    }

    /** One horizontal and one vertical pass of a box blur of the given radius, in place. */
    private fun boxBlur(bmp: Bitmap, radius: Int) {
        val w = bmp.width
        val h = bmp.height
        val pixels = IntArray(w * h)
        bmp.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        blurPass(pixels, out, w, h, radius, true)
        blurPass(out, pixels, w, h, radius, false)
        bmp.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    private fun blurPass(input: IntArray, output: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        for (line in 0 until lines) {
            for (i in 0 until len) {
                var a = 0; var rr = 0; var g = 0; var b = 0; var n = 0
                for (k in -r..r) {
                    // Samples past either end repeat the end pixel, so n is always 2r + 1. At i =
                    // 0 with r = 3 the samples are 0, 0, 0, 0, 1, 2, 3.
                    val j = (i + k).coerceIn(0, len - 1)
                    val p = if (horizontal) input[line * w + j] else input[j * w + line]
                    a += p ushr 24; rr += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF; n++
                }
                val idx = if (horizontal) line * w + i else i * w + line
                output[idx] = ((a / n) shl 24) or ((rr / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
