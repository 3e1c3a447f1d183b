/*
 * Reports a bitmap's size as the bytes allocated for its pixels, widened to Long.
 */
package com.jallalia.utlis.extend

import android.graphics.Bitmap

fun Bitmap.imageSize(): Long {
    return allocationByteCount.toLong()
}
