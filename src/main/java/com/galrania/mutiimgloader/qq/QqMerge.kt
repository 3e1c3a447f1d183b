/*
 * Draws up to four non-null bitmaps as circles into one square bitmap, as wide as the view, or 150
 * while the view has no width yet. merge picks each circle's top-left corner and diameter from the
 * number of images. drawCircle center-crops each bitmap into its circle.
 */
package com.galrania.mutiimgloader.qq

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.widget.ImageView
import com.galrania.mutiimgloader.call.MergeCallBack

/**
 * QQ 群头像: up to four images as circles inside one circle, one or two in a row, three as one over
 * two, four as two rows of two.
 */
class QqMerge : MergeCallBack {

    override fun merge(bitmaps: List<Bitmap?>, context: Context, imageView: ImageView): Bitmap {
        val size = if (imageView.width > 0) imageView.width else 150
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Nulls are dropped before counting, and images beyond the fourth are ignored. With none
        // left, the result is a blank transparent square.
        val images = bitmaps.filterNotNull().take(4)
        if (images.isEmpty()) return result
        // One image fills the whole square; otherwise each circle is half as wide. With size 150,
        // two images get d = 75 at top 37.5, centered vertically, and three put the first circle
        // at left 37.5 above the other two.
        val d = if (images.size == 1) size.toFloat() else size / 2f
        val c = size / 2f
        val positions: List<Pair<Float, Float>> = when (images.size) {
            1 -> listOf(0f to 0f)
            2 -> listOf(0f to c - d / 2, c to c - d / 2)
            3 -> listOf(c - d / 2 to 0f, 0f to c, c to c)
            else -> listOf(0f to 0f, c to 0f, 0f to c, c to c)
        }
        images.forEachIndexed { i, bitmap ->
            drawCircle(canvas, bitmap, positions[i].first, positions[i].second, d)
        }
        return result
    }

    private fun drawCircle(canvas: Canvas, bitmap: Bitmap, left: Float, top: Float, d: Float) {
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Scales the shorter side to d, then shifts by half the overflow so the middle of the
        // image lands in the circle. For example, 200x100 with d = 75 scales by 0.75 to 150x75 and
        // moves left by 37.5.
        val scale = d / minOf(bitmap.width, bitmap.height)
        shader.setLocalMatrix(Matrix().apply {
            setScale(scale, scale)
            postTranslate(left - (bitmap.width * scale - d) / 2, top - (bitmap.height * scale - d) / 2)
        })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
        // The radius is one pixel short of half of d, so neighboring circles don't touch.
        canvas.drawCircle(left + d / 2, top + d / 2, d / 2 - 1, paint)
    }

    override fun getMark(): String = "#qq"
}
