/*
 * Singleton front end for image loading. Each load helper starts a fresh ImageBuilder.Builder
 * through with, sets placeholder, rounding, zoom and scale type, and ends with into. clear and
 * clearDiskCache are passed straight to the loader that ImageConfig supplies. It also sums the
 * files under the cache folder and formats the total in 1024-based units.
 */
package com.jallalia.lib.imageload

import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.blankj.utilcode.util.FileUtils
import com.jallalia.lib.imageload.config.GlideCatchConfig
import com.jallalia.lib.imageload.config.ILoader
import com.jallalia.lib.imageload.config.ImageBuilder
import com.jallalia.lib.imageload.config.ImageConfig
import java.io.File
import java.math.BigDecimal

/**
 * 图片加载类
 * 代理类
 */

object ImageLoader {

    /**
     * Returns a new builder on every call. The context may be left null, as the helpers below do.
     */
    @JvmStatic
    fun with(context: Context? = null) = ImageBuilder.Builder(
        context
    )

    fun clear(view: ImageView) {
        getActualLoader().clear(view)
    }

    fun clearDiskCache(context: Context) {
        getActualLoader().clearDiskCache(context)
    }

    /**
     * 计算缓存大小
     */
    fun getCacheSize(context: Context): String {
        // Measures the image_catch folder under the app cache dir. If that folder is missing, the
        // total is 0 and the text is "0.0Byte".
        return getFormatSize(
            getFolderSize(
                File(
                    context.cacheDir.toString() + "/" + GlideCatchConfig.GLIDE_CARCH_DIR
                )
            ).toDouble()
        )
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     *
     * @param file file
     * @return size
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // listFiles gives null for a missing or non-directory path, so the loop throws and the
            // catch leaves size at 0. A failure partway keeps the sum gathered so far.
            val fileList = file.listFiles()
            for (aFileList in fileList) {
                size += if (aFileList.isDirectory) {
                    getFolderSize(aFileList)
                } else {
                    aFileList.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 格式化单位
     */
    private fun getFormatSize(size: Double): String {
        // Divides by 1024 per unit and stops at the first value below 1 of the next unit. For
        // example, 1536 bytes gives kiloByte 1.5, formatted as "1.50KB".
        val kiloByte = size / 1024f
        if (kiloByte < 1) {
            // Bytes keep the Double's own text, so 512 bytes reads "512.0Byte" with no rounding.
            return size.toString() + "Byte"
        }
        val megaByte = kiloByte / 1024f
        if (megaByte < 1) {
            // Goes through the decimal string so the printed value is rounded half up to two
            // places.
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024f
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024f
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "GB"
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "TB")
    }


    /**
     * The url of the image scaled down to size px on the image server (unchanged for local files).
     */
    @JvmStatic
    fun addImgType(url: String?, size: Int): String {
        return ImgLoaderUtils.getImgUrlCompression(url, size)
    }

    /**
     * Looked up from ImageConfig on every call and not cached here.
     */
    fun getActualLoader(): ILoader {
        return ImageConfig.getLoader()
    }

    /**
     * 加载 头像
     */
    @JvmStatic
    fun loadAvatar(
        url: String?, imageView: ImageView, rounded: Int = 4,
        integer: Int? = null,
        error: Int? = null,
        isZoom: Boolean = true
    ) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // An explicit placeholder wins. Otherwise rounded -1 picks default_head, and any other
        // value, including the default 4, picks default_head_angle.
        val resourceId = integer
            ?: if (rounded == -1) R.drawable.default_head else R.drawable.default_head_angle
        val builder = with().url(url)
            .asRounded(rounded)
            .placeHolder(resourceId)
        // The error drawable is set only when one is given.
        error?.let{
            builder.error(error)
        }
        builder.zoomSize(150)
            .zoom(isZoom)
            .scaleType(ImageView.ScaleType.CENTER_CROP)
            .into(imageView)
    }

    @JvmStatic
    fun loadChatBg(
        url: String?, imageView: ImageView,
        integer: Int? = null,
        isZoom: Boolean = true
    ) {
        // The MD5 of the file at url becomes the Glide signature, so new content at the same path
        // gets a new cache key.
        val signatureMd5 = FileUtils.getFileMD5ToString(url)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val resourceId = integer ?: R.drawable.default_transparent
        val builder = with().url(url)
            .placeHolder(resourceId).zoomSize(150)
            .zoom(isZoom)
        builder.signature(
            StringSignature(
                signatureMd5
            )
        )
            .scaleType(ImageView.ScaleType.CENTER_CROP)
            .into(imageView)
    }

    @JvmStatic
    fun loadBitmapAvatar(
        bitmap: Bitmap, imageView: ImageView, rounded: Int = -1,
        integer: Int? = null,
        isZoom: Boolean = true
    ) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Defaults to rounded -1, so it uses default_head like loadAvatar's -1 case.
        val resourceId = integer ?: R.drawable.default_head
        with().loadBitmap(bitmap)
            .asRounded(rounded)
            .placeHolder(resourceId)
            .zoomSize(150).zoom(isZoom)
            .scaleType(ImageView.ScaleType.CENTER_CROP)
            .into(imageView)
    }
}
