// Stand-in for jenly1314 MLKit (com.king.mlkit.vision.barcode.BarcodeDecoder, not served) over ML Kit barcode scanning
// (native-only): decodes the barcodes in a Bitmap with zxing (MultiFormatReader for the formats asked, several codes
// per image, HybridBinarizer then GlobalHistogramBinarizer) on a worker thread, and reports on the main thread.
package com.king.mlkit.vision.barcode

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.google.mlkit.vision.barcode.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.king.mlkit.vision.camera.analyze.Analyzer
import java.util.EnumMap
import java.util.concurrent.Executors

object BarcodeDecoder {

    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    private val formats = linkedMapOf(
        Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
        Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
        Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93,
        Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
        Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
        Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
        Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
        Barcode.FORMAT_ITF to BarcodeFormat.ITF,
        Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE,
        Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
        Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
        Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417,
        Barcode.FORMAT_AZTEC to BarcodeFormat.AZTEC
    )

    @JvmStatic
    fun process(bitmap: Bitmap?, listener: Analyzer.OnAnalyzeListener<MutableList<Barcode>>, vararg formats: Int) {
        if (bitmap == null) {
            main.post { listener.onFailure() }
            return
        }
        executor.execute {
            val result = try {
                decode(bitmap, formats)
            } catch (e: Exception) {
                null
            }
            main.post { if (result != null) listener.onSuccess(result) else listener.onFailure() }
        }
    }

    private fun decode(source: Bitmap, wanted: IntArray): MutableList<Barcode> {
        val bitmap = scaled(source)
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val luminance = RGBLuminanceSource(width, height, pixels)

        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        val asked = wanted.filter { it != Barcode.FORMAT_ALL_FORMATS }
        hints[DecodeHintType.POSSIBLE_FORMATS] =
            if (asked.isEmpty()) formats.values.toList() else formats.filterKeys { k -> asked.any { it and k != 0 } }.values.toList()
        hints[DecodeHintType.TRY_HARDER] = true
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        val reader = GenericMultipleBarcodeReader(MultiFormatReader())

        val found: Array<Result> = try {
            reader.decodeMultiple(BinaryBitmap(HybridBinarizer(luminance)), hints)
        } catch (e: NotFoundException) {
            try {
                reader.decodeMultiple(BinaryBitmap(GlobalHistogramBinarizer(luminance)), hints)
            } catch (e2: NotFoundException) {
                emptyArray()
            }
        }
        return found.map { r ->
            val format = formats.entries.firstOrNull { it.value == r.barcodeFormat }?.key ?: Barcode.FORMAT_UNKNOWN
            // Only the format and the text are filled, with the text as both raw and display
            // value. ML Kit's Barcode also gives the bounding box and corner points, and it parses
            // typed content such as URLs, so its display value can differ from the raw one.
            Barcode(format, r.text, r.text)
        }.toMutableList()
    }

    /** Very large images are brought down to at most 2000 px a side, which zxing reads as well and much faster. */
    private fun scaled(bitmap: Bitmap): Bitmap {
        val longest = maxOf(bitmap.width, bitmap.height)
        if (longest <= 2000) return bitmap
        // Unlike ML Kit's scanner, which reads the bitmap at its own size, a 4000×3000 image gets
        // scale 0.5 here and is decoded as a 2000×1500 copy.
        val scale = 2000f / longest
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
}
