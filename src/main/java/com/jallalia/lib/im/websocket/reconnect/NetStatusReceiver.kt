package com.jallalia.lib.im.websocket.reconnect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger

/**
 * Registered by ReConnectManager for connectivity changes: when the network comes back, the IM
 * socket is connected again at once (ReConnectManager checks whether that is needed).
 */
class NetStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        if (NetworkUtil.isNetworkAvailable()) {
            Mloger.d("网络已连接,开始重连")
            ReConnectManager.getInstance().plumpConnect()
        }
    }
}
