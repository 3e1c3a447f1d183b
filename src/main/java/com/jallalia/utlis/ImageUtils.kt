package com.jallalia.utlis

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import com.blankj.utilcode.util.ImageUtils as BImageUtils

/**
 * Bitmap helpers of the app; the plain conversions hand on to Blankj's ImageUtils.
 */
object ImageUtils {

    /** Height more than three times the width. */
    @JvmStatic
    fun isLongImg(width: Int, height: Int): Boolean = width > 0 && height > width * 3

    /** Width more than three times the height. */
    @JvmStatic
    fun isWideImg(width: Int, height: Int): Boolean = height > 0 && width > height * 3

    @JvmStatic
    fun getBitmap(filePath: String?): Bitmap = BImageUtils.getBitmap(filePath)

    @JvmStatic
    fun getBitmap(resId: Int): Bitmap = BImageUtils.getBitmap(resId)

    @JvmStatic
    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? = BImageUtils.bytes2Bitmap(bytes)

    @JvmStatic
    fun drawable2Bitmap(drawable: Drawable?): Bitmap = BImageUtils.drawable2Bitmap(drawable)

    @JvmStatic
    fun compressByScale(src: Bitmap?, newWidth: Int, newHeight: Int, recycle: Boolean = false): Bitmap? =
        BImageUtils.compressByScale(src, newWidth, newHeight, recycle)

    @JvmStatic
    fun compressByScale(src: Bitmap?, scaleWidth: Float, scaleHeight: Float, recycle: Boolean = false): Bitmap? =
        BImageUtils.compressByScale(src, scaleWidth, scaleHeight, recycle)

    @JvmStatic
    fun compressByQuality(src: Bitmap?, quality: Int, recycle: Boolean = false): Bitmap? {
        val bytes = BImageUtils.compressByQuality(src, quality, recycle) ?: return null
        return BImageUtils.bytes2Bitmap(bytes)
    }

    /** Scales a bitmap to fit into maxW x maxH, keeping its aspect ratio. */
    @JvmStatic
    fun getScaleImg(src: Bitmap, maxW: Int, maxH: Int): Bitmap {
        if (src.width <= 0 || src.height <= 0) return src
        val scale = minOf(maxW.toFloat() / src.width, maxH.toFloat() / src.height)
        val w = maxOf(1, (src.width * scale).toInt())
        val h = maxOf(1, (src.height * scale).toInt())
        return Bitmap.createScaledBitmap(src, w, h, true)
    }

    @JvmStatic
    @JvmOverloads
    fun save(src: Bitmap?, filePath: String?, format: Bitmap.CompressFormat, recycle: Boolean = false): Boolean =
        BImageUtils.save(src, filePath, format, recycle)

    @JvmStatic
    @JvmOverloads
    fun save(src: Bitmap?, file: File?, format: Bitmap.CompressFormat, recycle: Boolean = false): Boolean =
        BImageUtils.save(src, file, format, recycle)

    /** Rotation of a photo from its EXIF data, in degrees. */
    @JvmStatic
    fun getRotateDegree(filePath: String?): Int = BImageUtils.getRotateDegree(filePath)

    /** The type read from a file's header: "JPG", "PNG", "GIF", "WEBP", "BMP", "TIFF", "ICO", or null. */
    @JvmStatic
    fun getImageType(filePath: String?): String? = BImageUtils.getImageType(filePath)?.value?.uppercase()

    @JvmStatic
    fun getImageType(file: File?): String? = BImageUtils.getImageType(file)?.value?.uppercase()

    private fun mimeOf(path: String?): String? {
        val ext = MimeTypeMap.getFileExtensionFromUrl(path ?: return null)?.lowercase() ?: return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    @JvmStatic
    fun isImage(path: String?): Boolean = mimeOf(path)?.startsWith("image/") == true

    @JvmStatic
    fun isVideo(path: String?): Boolean = mimeOf(path)?.startsWith("video/") == true

    /** Tells the media scanner that a file in the gallery changed. */
    @JvmStatic
    fun sendBroadcastGalleryUp(context: Context, file: File) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }

    /** Saves a bitmap as JPEG (PNG when gif is false and it has alpha) under dir, named by time. */
    @JvmStatic
    @JvmOverloads
    fun saveImageToGallery(context: Context, bmp: Bitmap?, dir: String?, gif: Boolean = false): File? =
        saveImageToGallery(context, bmp, dir, System.currentTimeMillis().toString() + if (gif) ".gif" else ".jpg")

    /** Copies a downloaded image file into dir, named by time (.gif when gif), and tells the gallery. */
    @JvmStatic
    fun saveImageToGallery(context: Context, file: File?, dir: String?, gif: Boolean): File? {
        if (file == null || !file.exists() || dir.isNullOrEmpty()) return null
        val folder = File(dir)
        if (!folder.exists() && !folder.mkdirs()) return null
        val out = file.copyTo(File(folder, System.currentTimeMillis().toString() + if (gif) ".gif" else ".jpg"), true)
        sendBroadcastGalleryUp(context, out)
        return out
    }

    /** Saves a bitmap under dir/fileName and tells the gallery; null when it could not be written. */
    @JvmStatic
    fun saveImageToGallery(context: Context, bmp: Bitmap?, dir: String?, fileName: String): File? {
        if (bmp == null || dir.isNullOrEmpty()) return null
        val folder = File(dir)
        if (!folder.exists() && !folder.mkdirs()) return null
        val file = File(folder, fileName)
        val format = if (fileName.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        if (!BImageUtils.save(bmp, file, format, false)) return null
        sendBroadcastGalleryUp(context, file)
        return file
    }
}
