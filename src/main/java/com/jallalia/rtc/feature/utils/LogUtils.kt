/*
 * Thin wrappers over android.util.Log that set the tag to "Rtc" when none is given, plus verbose
 * dumps of the device build fields and the current thread.
 */
package com.jallalia.rtc.feature.utils

import android.os.Build
import android.util.Log

object LogUtils {
    private const val TAG = "Rtc"

    fun v(content: String, tag: String = TAG) {
        Log.v(tag, content)
    }

    fun d(content: String, tag: String = TAG) {
        Log.d(tag, content)
    }

    fun i(content: String, tag: String = TAG) {
        Log.i(tag, content)
    }

    fun e(content: String, tag: String = TAG) {
        Log.e(tag, content)
    }

    /**
     * A String second argument selects the tag overload above. An Exception or null as the second
     * argument reaches this one, which also logs the stack trace.
     */
    fun e(content: String, exception: Exception? = null, tag: String = TAG) {
        Log.e(tag, content, exception)
    }

    fun logDeviceInfo(tag: String = TAG) {
        v(
            ("Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                    + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE
                    + ", Id: " + Build.ID + ", Hardware: " + Build.HARDWARE
                    + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL
                    + ", Product: " + Build.PRODUCT), tag
        )
    }

    /**
     * Reports the thread that calls it, so call it from the thread you want to identify.
     */
    fun logThreadInfo(tag: String = TAG) {
        v("@[name= " + Thread.currentThread().name + ", id = " + Thread.currentThread().id, tag)
    }
}
