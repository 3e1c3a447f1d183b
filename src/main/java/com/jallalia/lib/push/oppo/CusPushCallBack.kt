package com.jallalia.lib.push.oppo

import android.util.Log
import com.heytap.msp.push.callback.ICallBackResultService

/**
 * Every callback only logs its raw arguments. Registration results, status codes and errors are
 * not stored or acted on, so nothing else sees them.
 */
class CusPushCallBack : ICallBackResultService {
    companion object{
        private const val TAG = "CusPushCallBack"
    }

    override fun onGetPushStatus(p0: Int, p1: Int) {
        Log.d(TAG, "onGetPushStatus() called with: p0 = $p0, p1 = $p1")
    }

    /**
     * The registration id is logged here but never saved, unlike the Huawei token.
     */
    override fun onRegister(p0: Int, p1: String?, p2: String?, p3: String?) {
        Log.d(TAG, "onRegister() called with: p0 = $p0, p1 = $p1, p2 = $p2, p3 = $p3")
    }

    override fun onUnRegister(p0: Int, p1: String?, p2: String?) {
        Log.d(TAG, "onUnRegister() called with: p0 = $p0, p1 = $p1, p2 = $p2")
    }

    override fun onSetPushTime(p0: Int, p1: String?) {
        Log.d(TAG, "onSetPushTime() called with: p0 = $p0, p1 = $p1")
    }

    override fun onGetNotificationStatus(p0: Int, p1: Int) {
        Log.d(TAG, "onGetNotificationStatus() called with: p0 = $p0, p1 = $p1")
    }

    override fun onError(p0: Int, p1: String?, p2: String?, p3: String?) {
        Log.d(TAG, "onError() called with: p0 = $p0, p1 = $p1, p2 = $p2, p3 = $p3")
    }
}
