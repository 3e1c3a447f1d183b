package com.jallalia.lib.floatingwindow

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Bitmaps by key, keeping at most maxSize bytes of them; the least recently used go first.
 */
class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
}
