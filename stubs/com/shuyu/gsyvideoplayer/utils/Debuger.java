// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.Debuger, not served): the player's debug log, written to
// android.util.Log once enabled.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public final class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean enabled = false;

    private Debuger() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void printfLog(String log) {
        if (enabled && log != null) Log.i(TAG, log);
    }

    public static void printfError(String log, Throwable t) {
        if (enabled) Log.e(TAG, log, t);
    }
}
