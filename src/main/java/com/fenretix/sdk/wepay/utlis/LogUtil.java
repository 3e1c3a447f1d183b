/*
 * Writes tracker messages to the Android debug and warning logs under one tag, with no debug
 * switch.
 */
package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

/**
 * The behaviour tracker's log.
 */
public final class LogUtil {
    private static final String TAG = "WBX-TRACK";

    private LogUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
