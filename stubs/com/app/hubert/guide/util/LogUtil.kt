// Stand-in for NewbieGuide (com.app.hubert.guide.util.LogUtil, not served): its log helper, writing to android.util.Log.
package com.app.hubert.guide.util

import android.util.Log

object LogUtil {
    private const val TAG = "NewbieGuide"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
