/*
 * Renders a message as a QR bitmap with round modules. ZXing encodes the message at error
 * correction level H, and each dark module is drawn as a circle on a white canvas. The circles are
 * scaled so the matrix spans the requested width. Finder patterns, and the bottom-right alignment
 * pattern from version 2 up, are drawn whole as a dot inside a ring when the scan reaches their
 * top-left module. That module's branch then zeroes the pattern's modules, so they are not drawn
 * again.
 */
package com.jallalia.lib.qrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

object QrCodeGenerateHelper {
    @Throws(WriterException::class)
    fun generateQrCode(
        qrCodeOptions: QrCodeOptions
    ): Bitmap {
        val qrCodeResult = Encoder.encode(
            qrCodeOptions.msg, ErrorCorrectionLevel.H, qrCodeOptions.hints
        )
        Log.d("---------", qrCodeResult.version.toString())
        val byteMatrix = qrCodeResult.matrix
        val tempW = byteMatrix.width
        // Module size in pixels comes from the width only; for example, w=500 and a 25-module
        // matrix give 20.
        val scale: Float = qrCodeOptions.w.toFloat() / tempW
        // Finder size is 7 when module (0,5) is dark, else 5.
        val detectCornerSize = if (byteMatrix.get(0, 5).toInt() == 1) 7 else 5
        // Version 1 has no alignment pattern, so RD is only tested above it.
        val alignTag = qrCodeResult.version.versionNumber > 1
        val bitmap = Bitmap.createBitmap(qrCodeOptions.w, qrCodeOptions.h, Bitmap.Config.RGB_565)
        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(bitmap)
        val value = qrCodeOptions.preColor
        canvas.drawColor(Color.WHITE)
        for (x in 0 until tempW) {
            for (y in 0 until tempW) {
                paint.style = Paint.Style.FILL
                val location = inDetectCornerArea(
                    x, y, tempW, tempW, detectCornerSize, alignTag
                )
                if (byteMatrix.get(x, y).toInt() == 1) {
                    paint.color = value
                    if (location.detectedArea()) {
                        val size: Int = if (location == DetectLocation.RD) 5 else detectCornerSize
                        // For a 7-module finder at scale 20, the centre is 70 px past the corner
                        // and the dot radius is 30.
                        canvas.drawCircle(
                            size * scale / 2 + x * scale, size * scale / 2 + y * scale, (size - 4) * scale / 2, paint
                        )
                        paint.style = Paint.Style.STROKE
                        paint.strokeWidth = scale
                        // A one-module stroke at radius 60 covers 50 to 70 px, the pattern's outer
                        // border.
                        canvas.drawCircle(
                            size * scale / 2 + x * scale, size * scale / 2 + y * scale, (size - 1) * scale / 2, paint
                        )
                        // The pattern is drawn as a whole, so clear its remaining modules
                        for (i in 0 until size) {
                            for (u in 0 until size) {
                                byteMatrix[x + u, y + i] = 0
                            }
                        }
                    } else {
                        // Taking half a pixel off the radius leaves a small gap between
                        // neighbouring dots.
                        canvas.drawCircle(
                            scale / 2 + x * scale, scale / 2 + y * scale, scale / 2 - 0.5f, paint
                        )
                    }
                }
            }
        }
        return bitmap
    }

    /**
     * Checks run in order, so the first matching corner wins; the RD box spans columns and rows
     * matrixW-9 to matrixW-5, for example 16 to 20 for a 25-module matrix.
     */
    private fun inDetectCornerArea(
        x: Int, y: Int, matrixW: Int, matrixH: Int, detectCornerSize: Int, alignTag: Boolean
    ): DetectLocation {
        log("$alignTag  $x   $y  $matrixH   $matrixW")
        if (x < detectCornerSize && y < detectCornerSize) {
            return DetectLocation.LT
        } else if (x < detectCornerSize && y >= matrixH - detectCornerSize) {
            return DetectLocation.LD
        } else if (x >= matrixW - detectCornerSize && y < detectCornerSize) {
            return DetectLocation.RT
        } else if (x <= matrixW - 5 && matrixW - 9 <= x && y <= matrixH - 5 && matrixH - 9 <= y && alignTag) {
            log("-----")
            return DetectLocation.RD
        }
        return DetectLocation.NONE
    }

    /**
     * Does nothing with its argument, so the calls above produce no output.
     */
    fun log(v: String) {
    }
}
