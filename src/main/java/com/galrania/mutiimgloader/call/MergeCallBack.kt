package com.galrania.mutiimgloader.call

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

/**
 * How several images are merged into one (e.g. a group avatar).
 */
interface MergeCallBack {
    /**
     * @param bitmaps the loaded images, null where one failed
     */
    fun merge(bitmaps: List<Bitmap?>, context: Context, imageView: ImageView): Bitmap

    /**
     * Marks the style in the cache key, so merges of one url list in different styles don't mix.
     */
    fun getMark(): String?
}
