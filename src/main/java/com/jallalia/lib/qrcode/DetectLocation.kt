/*
 * Tags which corner region holds a QR module; only NONE means none.
 */
package com.jallalia.lib.qrcode

enum class DetectLocation {
    LT, LD, RT, RD, NONE;

    open fun detectedArea(): Boolean {
        return !(this == NONE)
    }
}
