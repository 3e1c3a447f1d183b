/*
 * Writes Rtc-tagged log lines through Mloger at five levels. v puts a space between tag and
 * message; the other levels join them directly, so d("join") logs "Rtcjoin".
 */
package com.jallalia.module.gvoice

import com.tencent.mars.xlog.Mloger

object GVoiceLog {

    private const val TAG = "Rtc"

    /**
     * verbose的日志打印
     */
    fun v(msg: String, tag: String = TAG) {
        Mloger.v("$tag $msg")
    }

    /**
     * debug的日志打印
     */
    fun d(msg: String, tag: String = TAG) {
        Mloger.d("$tag$msg")
    }

    /**
     * warn的日志打印
     */
    fun w(msg: String, tag: String = TAG) {
        Mloger.w("$tag$msg")
    }

    /**
     * error的日志打印
     */
    fun e(msg: String, tag: String = TAG) {
        Mloger.e("$tag$msg")
    }

    /**
     * info的日志打印
     */
    fun i(msg: String, tag: String = TAG) {
        Mloger.i("$tag$msg")
    }
}
