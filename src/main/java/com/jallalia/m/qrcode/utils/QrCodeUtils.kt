/*
 * Renders a URL as a QR bitmap, and reads back the first QR code's text from a bitmap or an image
 * file path. Bitmap decoding wraps the callback-based BarcodeDecoder in a cancellable coroutine,
 * and the path overload loads the bitmap and delegates to it; an unreadable file, a failure or no
 * detected code all yield an empty string.
 */
package com.jallalia.m.qrcode.utils

import android.graphics.Bitmap
import androidx.annotation.ColorRes
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.google.mlkit.vision.barcode.Barcode
import com.jallalia.m.qrcode.R
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.king.mlkit.vision.barcode.BarcodeDecoder
import com.king.mlkit.vision.camera.analyze.Analyzer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object QrCodeUtils {

    fun syncEncodeQRCode(url: String, width: Int = 150, @ColorRes colorRes: Int = R.color.black_27): Bitmap {
        return QRCodeEncoder.syncEncodeQRCode(url, width.dpx(), colorRes.color())
    }

    suspend fun syncDecodeQRCode(bitmap: Bitmap): String {
        return suspendCancellableCoroutine {
            BarcodeDecoder.process(bitmap, object : Analyzer.OnAnalyzeListener<MutableList<Barcode>> {
                override fun onSuccess(result: MutableList<Barcode>) {
                    // Only the first detected barcode is used, so if the image holds several QR
                    // codes the rest are ignored.
                    it.resume( if (result.isNotEmpty()) result[0].displayValue else "")
                }

                override fun onFailure() {
                    it.resume("")
                }
            }, Barcode.FORMAT_QR_CODE)
        }
    }

    suspend fun syncDecodeQRCode(path: String): String {
        val bitmap = ImageUtils.getBitmap(path)
        bitmap?.let {
            return syncDecodeQRCode(bitmap)
        }
        return ""
    }
}
