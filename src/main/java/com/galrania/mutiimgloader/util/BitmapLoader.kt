/*
 * Keeps merged bitmaps in an in-memory LruCache and as PNG files in cacheDir/merge_img. Each file
 * is named by the MD5 hex of its key. loadBitmap tries memory, then disk, putting a disk hit back
 * into memory. saveBitmapFromHttp writes to both, and delete clears both. getInstance creates one
 * shared instance.
 */
package com.galrania.mutiimgloader.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * Cache of merged images: in memory and as PNG files under the cache folder, keyed by the merge key.
 */
class BitmapLoader private constructor(context: Context) {

    private val dir = File(context.applicationContext.cacheDir, "merge_img")
    /**
     * Holds up to a sixteenth of the maximum heap, measured in bitmap bytes.
     */
    private val memory = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 16).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    private fun file(key: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(key.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(dir, md5)
    }

    /**
     * @return the cached image, scaled down near reqWidth x reqHeight when read from disk, or null
     */
    fun loadBitmap(key: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        memory.get(key)?.let { return it }
        val f = file(key)
        if (!f.exists()) return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, options)
        var sample = 1
        // Halves only while both sides would still reach the request. A 400x400 file asked for at
        // 100x100 gets sample 4 and decodes to 100x100.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(f.path, options)?.also { memory.put(key, it) }
    }

    fun saveBitmapFromHttp(key: String, bitmap: Bitmap) {
        // The memory entry is stored first, so it stays even when the file write fails; that
        // failure is only printed.
        memory.put(key, bitmap)
        if (!dir.exists()) dir.mkdirs()
        try {
            FileOutputStream(file(key)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 清除缓存
     */
    fun delete() {
        memory.evictAll()
        // Removes the files but keeps the folder.
        dir.listFiles()?.forEach { it.delete() }
    }

    companion object {
        @Volatile
        private var instance: BitmapLoader? = null

        /**
         * The first context creates the instance, and later calls ignore their context. The
         * instance keeps only a folder taken from the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): BitmapLoader =
            instance ?: synchronized(this) { instance ?: BitmapLoader(context).also { instance = it } }
    }
}
