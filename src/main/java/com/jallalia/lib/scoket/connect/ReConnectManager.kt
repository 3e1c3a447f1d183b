/*
 * Schedules socket reconnection with a growing delay and starts authentication. plumpConnect and
 * startReConnect both run checkConnectStatus first. It refuses when the network is down, the user
 * is logged out, the socket is already connected or auth is in progress, stopping the heartbeat or
 * resetting counters as it goes. startReConnect waits in a coroutine before calling
 * SocketManager.connect, while plumpConnect cancels any pending wait and connects at once.
 * isConnectIng keeps delayed attempts from stacking, and reConnectCount drives the delay until a
 * successful auth clears it.
 */
package com.jallalia.lib.scoket.connect

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.scoket.auth.AuthTaskWrapper
import com.jallalia.lib.scoket.heart.SHBManager
import com.jallalia.lib.scoket.receiver.NetStatusReceiver
import com.jallalia.lib.scoket.task.STaskManager
import com.jallalia.lib.scoket.utils.SocketUtils
import com.jallalia.utlis.NetworkUtil
import kotlinx.coroutines.Deferred
import kotlin.jvm.JvmStatic

class ReConnectManager {
    companion object {
        @get:JvmName("instance")
        val instance: ReConnectManager by lazy { ReConnectManager() }
        @JvmStatic
        fun getInstance(): ReConnectManager = instance
    }

    //重连间隔
    private val minInterval = 3 * 1000L    //最小

    private val maxInterval = 60000L //最大
    private var isConnectIng = false //标志正在连接中不在重复

    private var asyConnect: Deferred<Unit>? = null
    private var reConnectCount = 0

    @Synchronized
    fun plumpConnect() {
        if (!checkConnectStatus())
            return
        // Cancelling the pending delayed attempt keeps it from connecting a second time after this
        // direct connect.
        if (asyConnect != null)
            asyConnect!!.cancel()

        SocketUtils.logD("开始一次直连   $isConnectIng")
        // The cancelled coroutine never resets the flag, so it is cleared here or later
        // startReConnect calls would be refused.
        isConnectIng = false
        SocketManager.instance.connect()
    }

    /**
     * 重连
     */
    @Synchronized
    fun startReConnect(way: String = "") {
        SocketUtils.logD("startReConnect----$way")
        if (!checkConnectStatus()) {
            return
        }
        if (isConnectIng) {
            SocketUtils.logD("正在重连中,不在重复...")
            return
        }
        //标志正在连接中不在重复
        isConnectIng = true
        reConnectCount++
        val reconnectTime =
            if (reConnectCount <= 3) {
                minInterval
            } else {
                (minInterval * (reConnectCount - 2)).takeIf { it <= maxInterval } ?: maxInterval
            }

        asyConnect = mLaunch(mDefault) {
            SocketUtils.logD("准备开始第${reConnectCount}次重连,重连间隔$reconnectTime")
            mDelay(reconnectTime)
            // Cleared before connecting so that a later startReConnect call is accepted again.
            isConnectIng = false
            SocketManager.instance.connect()
        }
    }


     fun checkConnectStatus(): Boolean {
         if (!NetworkUtil.isNetworkAvailable()) {
            SHBManager.instance.stop()
            reConnectCount = 0
            isConnectIng = false
            SocketUtils.logD("重连失败网络不可用")
            return false
        }
         if (!SocketManager.instance.isLogin()) {
            clearReConnect()
            SHBManager.instance.stop()
            isConnectIng = false
            SocketUtils.logD("未登录,不进行重连")
            return false
        }
         //登录后,判断登录状态,是不是已经连接
         if (SocketManager.instance.isConnect()) {
            SocketUtils.logD("已连接,不进行重连")
             SocketManager.instance.setAuthStatus(1)
            clearReConnect()
             isConnectIng = false
            return false
        }
         //判断鉴权状态
         if (SocketManager.instance.getAuthStatus() == 0) {
            SocketUtils.logD("正在连接中,不进行重连")
            return false
        }
         return true
    }

    /**
     * 清除重连次数
     */
     fun clearReConnect() {
        reConnectCount = 0
    }
    private var networkChangedReceiver: NetStatusReceiver? = null

    fun registerNetStatus(context: Context) {
        SocketUtils.logD("开始注册广播")
        // The reference is kept so unregisterNetStatus can remove this same receiver.
        networkChangedReceiver = NetStatusReceiver()
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkChangedReceiver, intentFilter)
    }

    fun unregisterNetStatus(context: Context) {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch absorbs it.
        try {
            if (networkChangedReceiver != null)
                context.unregisterReceiver(networkChangedReceiver)
            networkChangedReceiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The reply to this request is handled by AuthTaskWrapper.onResp.
     */
    fun startAuthUser() {
        val authWrapper = AuthTaskWrapper()
        (STaskManager.instance).sendTask(authWrapper)
    }

    // 取消延迟重连
    fun stopDelayConnect() {
        asyConnect?.cancel()
        isConnectIng = false
    }
}
