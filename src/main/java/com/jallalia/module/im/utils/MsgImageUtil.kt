/*
 * Fills in missing width and height for image and video messages from the EXIF data of the local
 * file, using url for images and snapshot for videos. The two values are swapped when the
 * orientation tag shows a quarter turn, transpose or transverse. Both methods are synchronized on
 * the object and act only when either dimension is zero. Read errors are caught, logged for images
 * and ignored for videos.
 */
package com.jallalia.module.im.utils

import android.media.ExifInterface
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgVideo
import com.tencent.mars.xlog.Mloger

object MsgImageUtil {
    @Synchronized
    fun changeOrientation(msgImage: MsgImage) {
        try {
            if (msgImage.w == 0 || msgImage.h == 0) {
                val ei = ExifInterface(msgImage.url)
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                // The current values serve as defaults, so a missing EXIF tag keeps the existing
                // dimension, possibly zero.
                msgImage.h = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, msgImage.h)
                msgImage.w = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, msgImage.w)
                when (orientation) {
                    // For example, a 4000x3000 image tagged ROTATE_90 ends with w 3000 and h 4000.
                    ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> {
                        val swap = msgImage.h
                        msgImage.h = msgImage.w
                        msgImage.w = swap
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            Mloger.d("changeOrientation error ${e.message}")
        }

    }

    @Synchronized
    fun changeVideoOrientation(msgImage: MsgVideo) {
        try {
            if (msgImage.w == 0 || msgImage.h == 0) {
                val ei = ExifInterface(msgImage.snapshot)
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                msgImage.h = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, msgImage.h)
                msgImage.w = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, msgImage.w)
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> {
                        val swap = msgImage.h
                        msgImage.h = msgImage.w
                        msgImage.w = swap
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {

        }

    }
}
