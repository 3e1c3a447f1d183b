package com.jallalia.utlis

import android.util.Base64

/**
 * Base64 of the standard alphabet, encoded without line breaks.
 */
object Base64Utils {

    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    @JvmStatic
    fun decode(data: String): ByteArray = Base64.decode(data, Base64.DEFAULT)
}
