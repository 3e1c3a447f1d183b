/*
 * Turns a decoded .9.png into the parts NinePatchDrawable needs. fromRaw scans the top and left
 * border lines for the stretch runs and the bottom and right ones for the padding, then crops the
 * border off. serialize packs the runs and padding into the chunk bytes. If the picture cannot be
 * decoded, is under 3 px either way, or has no stretch run on the top or left, bitmap and chunk
 * stay null and getNinePatchDrawable returns null.
 */
package com.jallalia.lib.widget.nine

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads a raw .9.png (a picture whose 1px border marks, in black, the stretchable areas on the top
 * and left and the content padding on the bottom and right) into a nine-patch.
 */
class NinePatchChunk private constructor(
    private val bitmap: Bitmap?,
    private val chunk: ByteArray?,
    private val padding: Rect
) {

    /** The nine-patch drawable, or null when the picture could not be read as a .9.png. */
    fun getNinePatchDrawable(resources: Resources, srcName: String?): NinePatchDrawable? {
        if (bitmap == null || chunk == null) return null
        return NinePatchDrawable(resources, bitmap, chunk, padding, srcName)
    }

    companion object {
        private const val NO_COLOR = 0x00000001

        @JvmStatic
        fun createChunkFromRawBitmap(context: Context, inputStream: InputStream): NinePatchChunk {
            return fromRaw(BitmapFactory.decodeStream(inputStream))
        }

        @JvmStatic
        fun createChunkFromPath(context: Context, path: String): NinePatchChunk {
            return fromRaw(BitmapFactory.decodeFile(path))
        }

        private fun fromRaw(raw: Bitmap?): NinePatchChunk {
            if (raw == null || raw.width < 3 || raw.height < 3) return NinePatchChunk(null, null, Rect())
            val w = raw.width
            val h = raw.height
            val xDivs = divs(w) { raw.getPixel(it, 0) }
            val yDivs = divs(h) { raw.getPixel(0, it) }
            if (xDivs.isEmpty() || yDivs.isEmpty()) return NinePatchChunk(null, null, Rect())
            val xPad = divs(w) { raw.getPixel(it, h - 1) }
            val yPad = divs(h) { raw.getPixel(w - 1, it) }
            val inner = w - 2
            val innerH = h - 2
            // Padding comes from the first run on the bottom and right borders. With w = 10 (inner
            // 8) and xPad = [2, 6], left is 2 and right is 8 - 6 = 2. A border without a run gives
            // 0.
            val padding = Rect(
                xPad.firstOrNull() ?: 0,
                yPad.firstOrNull() ?: 0,
                if (xPad.size >= 2) inner - xPad[1] else 0,
                if (yPad.size >= 2) innerH - yPad[1] else 0
            )
            val content = Bitmap.createBitmap(raw, 1, 1, inner, innerH)
            return NinePatchChunk(content, serialize(xDivs, yDivs, padding), padding)
        }

        /**
         * The marked (black) runs along one border, as start, end pairs in the picture without its
         * border.
         */
        private fun divs(length: Int, pixel: (Int) -> Int): List<Int> {
            val result = ArrayList<Int>()
            var inRun = false
            // Only the pixels between the two corners are scanned, and i - 1 shifts them into the
            // coordinates of the picture without its border.
            for (i in 1 until length - 1) {
                val black = pixel(i) == Color.BLACK
                if (black && !inRun) {
                    // A run's start is inclusive and its end exclusive: with length 7 and black at
                    // 2 and 3, the result is [1, 3].
                    result.add(i - 1)
                    inRun = true
                } else if (!black && inRun) {
                    result.add(i - 1)
                    inRun = false
                }
            }
            // A run reaching the last inner pixel is closed at length - 2, the inner width.
            if (inRun) result.add(length - 2)
            return result
        }

        /** The chunk in the layout of Res_png_9patch that NinePatch reads. */
        private fun serialize(xDivs: List<Int>, yDivs: List<Int>, padding: Rect): ByteArray {
            val colors = (xDivs.size + 1) * (yDivs.size + 1)
            // 32 header bytes, then one int per x div, y div and region. Regions are (divs + 1) in
            // each direction, so 2 x divs and 2 y divs give 9.
            val buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size + yDivs.size + colors)).order(ByteOrder.nativeOrder())
            buffer.put(1.toByte())
            buffer.put(xDivs.size.toByte())
            buffer.put(yDivs.size.toByte())
            buffer.put(colors.toByte())
            // These two offset fields, and the one after the padding, are written as 0. The x
            // divs, y divs and region colors follow the header in that order.
            buffer.putInt(0)
            buffer.putInt(0)
            // Padding is stored left, right, top, bottom, which is not Rect's order.
            buffer.putInt(padding.left)
            buffer.putInt(padding.right)
            buffer.putInt(padding.top)
            buffer.putInt(padding.bottom)
            buffer.putInt(0)
            xDivs.forEach { buffer.putInt(it) }
            yDivs.forEach { buffer.putInt(it) }
            // Each region gets NO_COLOR.
            repeat(colors) { buffer.putInt(NO_COLOR) }
            return buffer.array()
        }
    }
}
