// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable, native-only): plays an animated GIF from its
// bytes with Glide's served pure-Java GIF decoder (com.bumptech.glide.gifdecoder.StandardGifDecoder), frame by frame
// at the GIF's own delays, drawn into the drawable's bounds; bytes that are not a GIF throw IOException.
package pl.droidsonroids.gif

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import java.io.IOException
import java.nio.ByteBuffer

class GifDrawable @Throws(IOException::class) constructor(bytes: ByteArray) : Drawable(), Animatable {

    private val decoder: StandardGifDecoder
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private var frame: Bitmap? = null
    private var running = false
    private val nextFrame = Runnable { advance() }

    init {
        val header = GifHeaderParser().setData(bytes).parseHeader()
        if (header.status != GifDecoder.STATUS_OK || header.numFrames <= 0) {
            throw IOException("Not a GIF image (status ${header.status}, ${header.numFrames} frames)")
        }
        decoder = StandardGifDecoder(Provider, header, ByteBuffer.wrap(bytes))
        decoder.advance()
        frame = decoder.nextFrame ?: throw IOException("GIF frame could not be decoded")
        if (decoder.frameCount > 1) start()
    }

    /**
     * The decoder wraps from the last frame back to the first, so playback repeats forever and
     * ignores the GIF's loop count, which the library's GifDrawable honors.
     */
    private fun advance() {
        if (!running) return
        decoder.advance()
        decoder.nextFrame?.let { frame = it }
        invalidateSelf()
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + decoder.nextDelay.coerceAtLeast(20))
    }

    override fun start() {
        if (running || decoder.frameCount <= 1) return
        running = true
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + decoder.nextDelay.coerceAtLeast(20))
    }

    override fun stop() {
        running = false
        unscheduleSelf(nextFrame)
    }

    override fun isRunning(): Boolean = running

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        if (visible) start() else stop()
        return changed
    }

    override fun draw(canvas: Canvas) {
        val bitmap = frame ?: return
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun getIntrinsicWidth(): Int = decoder.width

    override fun getIntrinsicHeight(): Int = decoder.height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /** Plain allocations for the decoder; each drawable keeps only the frame it shows. */
    private object Provider : GifDecoder.BitmapProvider {
        override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)
        override fun release(bitmap: Bitmap) = Unit
        override fun obtainByteArray(size: Int): ByteArray = ByteArray(size)
        override fun release(bytes: ByteArray) = Unit
        override fun obtainIntArray(size: Int): IntArray = IntArray(size)
        override fun release(array: IntArray) = Unit
    }
}
