/*
 * Shrinks an animated GIF in a background task. The source is decoded frame by frame, and each
 * frame is halved and mapped to a fixed palette on a second pool. The frames are then written as a
 * new GIF89a with the source's delays and loop count. The callback gets the target's path and
 * length, or the source path on failure.
 */
package com.jallalia.lib.upload.utils.gif

import android.graphics.Bitmap
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Makes animated GIFs smaller: every frame is scaled to half its width and height and the GIF is
 * written again with a fixed 252-colour palette. Frames are scaled on several threads.
 */
object GifUtil {
    private val executor = Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors()))
    /**
     * Frame tasks have their own pool, so a resize blocked in get() never holds the threads its
     * frames need.
     */
    private val frameExecutor = Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors()))

    /** Resizes src into target off the calling thread and reports to callback. */
    fun resizeGifWithMultiThreadsAsync(src: String, target: String, callback: IResizeGifCallback) {
        executor.execute {
            try {
                resize(src, target)
                val file = File(target)
                callback.onSuccess(target, file.length())
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including one from a frame task, removes the partial output
                // before onFailed.
                File(target).delete()
                callback.onFailed(src)
            }
        }
    }

    private fun resize(src: String, target: String) {
        val decoder = StandardGifDecoder(GifBitmapProvider(LruBitmapPool(0), LruArrayPool()))
        val status = decoder.read(File(src).readBytes())
        if (status != GifDecoder.STATUS_OK || decoder.frameCount <= 0) throw IllegalArgumentException("not a gif: $src")
        // Half size, at least 1 px: a 3x1 source gives 1x1.
        val width = maxOf(1, decoder.width / 2)
        val height = maxOf(1, decoder.height / 2)
        val frames = ArrayList<Bitmap>()
        val delays = ArrayList<Int>()
        for (i in 0 until decoder.frameCount) {
            decoder.advance()
            // A frame the decoder cannot give is skipped together with its delay, so delays stays
            // aligned with frames.
            val frame = decoder.nextFrame ?: continue
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false))
            delays.add(decoder.getDelay(i))
        }
        // Results are taken in submission order, so the output keeps the source's frame order.
        val indexed = frames.map { frame ->
            frameExecutor.submit(Callable {
                val scaled = Bitmap.createScaledBitmap(frame, width, height, true)
                val pixels = IntArray(width * height)
                scaled.getPixels(pixels, 0, width, 0, 0, width, height)
                ByteArray(pixels.size) { paletteIndex(pixels[it]).toByte() }
            })
        }.map { it.get() }
        BufferedOutputStream(FileOutputStream(target)).use { out ->
            writeGif(out, width, height, indexed, delays, decoder.netscapeLoopCount)
        }
    }

    /** 6 levels of red, 7 of green and 6 of blue; index 252 is transparent. */
    private fun paletteIndex(argb: Int): Int {
        // Alpha below 128 becomes transparent; otherwise opaque pure red gives r=5, g=0, b=0 and
        // index (5*7+0)*6+0 = 210.
        if ((argb ushr 24) < 128) return TRANSPARENT
        val r = ((argb shr 16) and 0xFF) * 5 / 255
        val g = ((argb shr 8) and 0xFF) * 6 / 255
        val b = (argb and 0xFF) * 5 / 255
        return (r * 7 + g) * 6 + b
    }

    private const val TRANSPARENT = 252

    private fun writeGif(out: OutputStream, w: Int, h: Int, frames: List<ByteArray>, delays: List<Int>, loopCount: Int) {
        out.write("GIF89a".toByteArray())
        writeShort(out, w)
        writeShort(out, h)
        out.write(0xF7) // global colour table of 256 entries
        out.write(0)
        out.write(0)
        for (i in 0 until 256) {
            if (i < 252) {
                // Inverse of paletteIndex: entry 210 is written as 255, 0, 0; entries 252 to 255
                // are black.
                val r = i / 42
                val g = (i / 6) % 7
                val b = i % 6
                out.write(r * 255 / 5); out.write(g * 255 / 6); out.write(b * 255 / 5)
            } else {
                out.write(0); out.write(0); out.write(0)
            }
        }
        // Loop forever unless the source said otherwise.
        out.write(byteArrayOf(0x21, 0xFF.toByte(), 0x0B))
        out.write("NETSCAPE2.0".toByteArray())
        out.write(byteArrayOf(3, 1))
        // Negative loop counts are written as 0, which readers take as endless looping.
        writeShort(out, if (loopCount > 0) loopCount else 0)
        out.write(0)
        frames.forEachIndexed { i, pixels ->
            out.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0x09)) // dispose: restore to background, transparent on
            // GIF stores hundredths of a second, so a 70 ms delay is written as 7.
            writeShort(out, delays.getOrElse(i) { 100 } / 10)
            out.write(TRANSPARENT)
            out.write(0)
            out.write(0x2C)
            writeShort(out, 0); writeShort(out, 0); writeShort(out, w); writeShort(out, h)
            out.write(0)
            writeImageData(out, pixels)
        }
        out.write(0x3B)
    }

    /**
     * LZW data that never grows its table: 9-bit literal codes with a clear code every 250 codes,
     * which every decoder reads.
     */
    private fun writeImageData(out: OutputStream, pixels: ByteArray) {
        out.write(8)
        val clear = 256
        val end = 257
        val packed = java.io.ByteArrayOutputStream()
        var bitBuffer = 0
        var bitCount = 0
        fun emit(code: Int) {
            // Codes are packed least significant bit first, as GIF's LZW stream expects; 256
            // writes byte 0x00 and leaves one bit pending.
            bitBuffer = bitBuffer or (code shl bitCount)
            bitCount += 9
            while (bitCount >= 8) {
                packed.write(bitBuffer and 0xFF)
                bitBuffer = bitBuffer ushr 8
                bitCount -= 8
            }
        }
        emit(clear)
        var sinceClear = 0
        for (p in pixels) {
            // After a clear, each code after the first adds a table entry, so 250 codes bring the
            // next entry to 507, below 512, and codes never need 10 bits.
            if (sinceClear == 250) {
                emit(clear)
                sinceClear = 0
            }
            emit(p.toInt() and 0xFF)
            sinceClear++
        }
        emit(end)
        if (bitCount > 0) packed.write(bitBuffer and 0xFF)
        val data = packed.toByteArray()
        var offset = 0
        // Data goes out in sub-blocks of at most 255 bytes, each led by its length; the 0 after
        // them ends the image.
        while (offset < data.size) {
            val len = minOf(255, data.size - offset)
            out.write(len)
            out.write(data, offset, len)
            offset += len
        }
        out.write(0)
    }

    private fun writeShort(out: OutputStream, value: Int) {
        // Little-endian, as GIF stores 16-bit fields: 300 gives 0x2C, then 0x01.
        out.write(value and 0xFF)
        out.write((value shr 8) and 0xFF)
    }
}
