/*
 * Supplies the icon bitmaps for the floating window. getOrCreateCircleBitmap maps a float type to
 * a drawable, decodes it and scales it to a square twice the radius wide. The result is kept in a
 * shared LRU cache under a key built from type, radius, position and degree, and is returned
 * directly on later calls with that key. Private helpers can also turn a Drawable into a bitmap,
 * crop to a circle, rotate about the centre and decide rotation per slot.
 */
package com.jallalia.lib.floatingwindow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.utlis.LogUtil

object FloatBitmapUtils {
    /**
     * Sized with one eighth of the maximum heap cast to Int, and shared by every caller of this
     * object.
     */
    private val mBitmapCache: BitmapLruCache = BitmapLruCache(Runtime.getRuntime().maxMemory().toInt() / 8)

    /**
     * Keeps the first bitmap stored under a key; a later save with the same key is ignored rather
     * than replacing it.
     */
    public fun saveBitmap(key: String, bitmap: Bitmap) {
        if (null == getBitmap(key)) {
            mBitmapCache.put(key, bitmap)
        }
    }

    public fun getBitmap(key: String): Bitmap? {
        return mBitmapCache.get(key)
    }

    /**
     * Any code outside the listed FLOAT_TYPE values, FLOAT_TYPE_UNKNOWN included, falls back to
     * the unknown-file icon.
     */
    public fun getDrawableIdByType(type: Int): Int {
        when (type) {
            FLOAT_TYPE_WORD -> return R.drawable.float_file_icon_word
            FLOAT_TYPE_TXT -> return R.drawable.float_file_icon_txt
            FLOAT_TYPE_XLSX -> return R.drawable.float_file_icon_excel
            FLOAT_TYPE_PPT -> return R.drawable.float_file_icon_ppt
            FLOAT_TYPE_PDF -> return R.drawable.float_file_icon_pdf
            FLOAT_TYPE_LINK -> return R.drawable.web_more_dialog_copy
            FLOAT_TYPE_KEY -> return R.drawable.float_file_icon_keynote
            FLOAT_TYPE_SAVE_MONEY -> return R.drawable.float_icon_save_money
            else -> return R.drawable.float_file_icon_unknown
        }
    }

    /**
     * The returned bitmap is built from type and radius alone; position and degree only take part
     * in the cache key.
     */
    public fun getOrCreateCircleBitmap(type: Int, cycleSize: Int, radius: Float, position: Int = 0, degree: Float = 0F): Bitmap {
        LogUtil.d("" + type + "," + cycleSize + "," + radius + "," + position + "," + degree)
        // Parts are joined with no separator: type 103, radius 20.0, position 0 and degree 0.0
        // give "10320.000.0".
        val key = type.toString() + radius + position + degree
        val firstRadiusBitmap = getBitmap(key)
        return if (null != firstRadiusBitmap) {
            firstRadiusBitmap
        } else {
            createFirstRadiusBitmap(type, radius, key)
        }
    }

    /**
     * Decodes the type's drawable from app resources on each cache miss, then caches the scaled
     * copy under the given key.
     */
    private fun createFirstRadiusBitmap(type: Int, radius: Float, key: String): Bitmap {
        var drawableIdByType = getDrawableIdByType(type)
        //second resize
        val bitmap = BitmapFactory.decodeResource(BaseApp.instance().resources, drawableIdByType)
        // The side is radius * 2 truncated to Int, so radius 20.5 gives 41 by 41; a radius below
        // 0.5 gives side 0, which createScaledBitmap rejects.
        val radiusScaledBitmap = Bitmap.createScaledBitmap(bitmap, (radius * 2).toInt(), (radius * 2).toInt(), false);
        //save bitmap
        LogUtil.d("============ $radiusScaledBitmap")
        LogUtil.d("============ $radiusScaledBitmap")
        saveBitmap(key, radiusScaledBitmap)
        return radiusScaledBitmap;
    }


    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap.
     */
    private fun getBitmapByDrawable(drawable: Drawable): Bitmap? {
        var drawable = drawable
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun createCircleBitmap(source: Bitmap, min: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(target)
        val radius = min / 2.0f
        canvas.drawCircle(radius, radius, radius, paint)
        // SRC_IN keeps source pixels only where the circle drawn just before is opaque, so the
        // unscaled source, placed at the top-left, is cropped to a circle of diameter min.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        return target
    }

    /**
     * 按角度绕中心旋转位图，返回新的位图
     */
    private fun rotateBitmap(origin: Bitmap, degree: Float): Bitmap {
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        // Rotating about the centre keeps the image centred; for angles that are not multiples of
        // 90, createBitmap enlarges the output to fit.
        matrix.setRotate(degree, width / 2.0f, height / 2.0f)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        // createBitmap can return the same instance when no change is needed, and in that case
        // origin comes back.
        if (newBM == origin) {
            return origin
        }
        return newBM
    }

    /**
     * The answer depends only on cycleSize and position: true for cycleSize 2 with position 1, or
     * for cycleSize 3 to 5 with any position other than 0, and false otherwise.
     */
    private fun needRotate(cycleSize: Int, type: Int, position: Int = 0, degree: Float = 0F): Boolean {
        when (cycleSize) {
            1 -> return false
            //deal 2
            2 -> return when (position) {
                1 -> true
                else -> false
            }
            3 -> {
                //deal 3
                when (position) {
                    0 -> return false
                    else -> return true
                }
            }
            4 -> {
                //deal 4
                when (position) {
                    0 -> return false
                    else -> return true
                }
            }
            5 -> {
                //deal 5
                when (position) {
                    0 -> return false
                    else -> return true
                }
            }
            6 -> {
                //deal 6
                return false
            }
            7 -> {
                //deal 7
                return false
            }
            else -> return false
        }
    }
}
