package com.jallalia.lib.push.oppo

import android.util.Log
import com.heytap.msp.push.callback.ICallBackResultService
import com.jallalia.module.login.utils.PushUtils

/**
 * The callbacks log their raw arguments. Only a registration is acted on (its id goes to the
 * server); status codes and errors are not stored.
 */
class CusPushCallBack : ICallBackResultService {
    companion object{
        private const val TAG = "CusPushCallBack"
    }

    override fun onGetPushStatus(p0: Int, p1: Int) {
        Log.d(TAG, "onGetPushStatus() called with: p0 = $p0, p1 = $p1")
    }

    /**
     * The registration id is not saved here (HeytapPushManager.getRegisterID gives it), unlike the
     * Huawei token; it goes to the server for a signed-in user.
     */
    override fun onRegister(p0: Int, p1: String?, p2: String?, p3: String?) {
        Log.d(TAG, "onRegister() called with: p0 = $p0, p1 = $p1, p2 = $p2, p3 = $p3")
        PushUtils().checkPushIdChange()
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
