/*
 * Writes SDK warnings, optionally with a throwable's stack trace, and errors to the Android log
 * under one tag, with no debug switch. A null message logs as null.
 */
package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

/**
 * The SDK's production log: warnings and errors, always written.
 */
public final class PLogUtil {
    private static final String TAG = "WBX-P";

    private PLogUtil() {
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, String.valueOf(message), throwable);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
