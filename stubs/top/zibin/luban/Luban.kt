// Stand-in for Luban (top.zibin.luban, not served): image compression through android.graphics: files larger than
// ignoreBy KB are decoded with a power-of-two sample size that keeps the long side at 1280 px or more, turned upright
// by their EXIF orientation, and written as JPEG (quality 60) into the target directory; smaller files and files that
// can't be decoded as images are returned as they are.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor(private val context: Context) {

    private val paths = ArrayList<String>()
    private var ignoreByKb = 100
    private var targetDir: String? = null

    fun load(path: String): Luban {
        paths.add(path)
        return this
    }

    /** Files at or under this size (KB) are not compressed. */
    fun ignoreBy(sizeKb: Int): Luban {
        ignoreByKb = sizeKb
        return this
    }

    fun setTargetDir(dir: String?): Luban {
        targetDir = dir
        return this
    }

    /** Compresses every loaded file on the calling thread; one result per file, in order. */
    @Throws(IOException::class)
    fun get(): List<File> = paths.map { compress(File(it)) }

    private fun compress(source: File): File {
        if (!source.exists()) throw IOException("No such file: $source")
        if (source.length() <= ignoreByKb * 1024L) return source

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return source

        var sample = 1
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        while (longSide / (sample * 2) >= 1280) sample *= 2
        val decoded = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return source
        val upright = rotate(decoded, orientation(source))

        val dir = File(targetDir ?: File(context.cacheDir, "luban_disk_cache").path)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Can't create $dir")
        val out = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(out).use { upright.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        if (upright !== decoded) upright.recycle()
        decoded.recycle()
        return out
    }

    private fun orientation(file: File): Int = try {
        when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }

    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    companion object {
        @JvmStatic
        fun with(context: Context): Luban = Luban(context)
    }
}
