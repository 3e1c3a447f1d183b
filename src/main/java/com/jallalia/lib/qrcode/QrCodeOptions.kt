package com.jallalia.lib.qrcode

import android.graphics.Color
import com.google.zxing.EncodeHintType

/**
 * What QrCodeGenerateHelper draws: the text, zxing's encoding hints, the picture's size in px and
 * the colour of the dark modules.
 */
class QrCodeOptions(
    val msg: String,
    val w: Int,
    val h: Int = w,
    val preColor: Int = Color.BLACK,
    val hints: Map<EncodeHintType, *>? = null
)
