/*
 * Sends SDK debug, info and warning messages to the Android log, only while GlobalConfig reports
 * debug mode. They go under one tag, or a tag the caller supplies. Errors are always written.
 * Messages pass through String.valueOf, so a null message logs as null.
 */
package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

import com.fenretix.sdk.wepay.WbxSdkConstants;

/**
 * Debug log of the SDK: written only while GlobalConfig debug is on, except errors.
 */
public final class DebugLogUtils {
    private static final String TAG = "WBX-SDK";

    private DebugLogUtils() {
    }

    private static boolean enabled() {
        // Checked on every call, so switching debug at runtime takes effect on the next message.
        return WbxSdkConstants.GlobalConfig.isDebug();
    }

    public static void d(String message) {
        d(TAG, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (enabled()) {
            Log.d(tag, String.valueOf(message), throwable);
        }
    }

    public static void i(String message) {
        if (enabled()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void w(String message) {
        w(TAG, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (enabled()) {
            Log.w(tag, String.valueOf(message), throwable);
        }
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
