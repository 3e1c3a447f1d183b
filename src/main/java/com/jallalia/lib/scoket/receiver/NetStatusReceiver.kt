package com.jallalia.lib.scoket.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.jallalia.lib.scoket.connect.ReConnectManager
import com.jallalia.lib.scoket.utils.SocketUtils
import com.jallalia.utlis.NetworkUtil

/**
 * Registered by ReConnectManager for connectivity changes: when the network comes back, the LS
 * socket connects again at once (plumpConnect checks whether that is needed).
 */
class NetStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        if (NetworkUtil.isNetworkAvailable()) {
            SocketUtils.logD("网络已连接,开始重连")
            ReConnectManager.getInstance().plumpConnect()
        }
    }
}
