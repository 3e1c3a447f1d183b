// Stand-in for Huawei HMS push (com.huawei.hms.push.HmsMessageService, not served): the app's push service, told about
// new tokens. The push channel itself is not rebuilt, so nothing binds to it.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

abstract class HmsMessageService : Service() {

    open fun onNewToken(token: String) {
        Log.d("HmsMessageService", "new token")
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
