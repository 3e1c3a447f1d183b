/*
 * Runs websocket reconnection through one lazily created instance. plumpConnect logs in at once,
 * while startReConnect logs in after a delay that grows with reConnectCount. Both first ask
 * checkConnectStatus, which also resets state and posts FAIL or SUSS events. asyConnect holds the
 * pending delayed job so it can be cancelled, and isConnectIng stops delayed attempts from
 * stacking up.
 */
package com.jallalia.lib.im.websocket.reconnect

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Deferred

class ReConnectManager {

    /**
     * Backoff bounds in milliseconds.
     */
    private val minInterval: Long = 3000
    private val maxInterval: Long = 60000

    /**
     * Raised by each scheduled attempt. Zeroed on a delayed login success, by clearReConnect, on a
     * lost network or when already connected.
     */
    internal var reConnectCount = 0

    private var networkChangedReceiver: NetStatusReceiver? = null
    /**
     * True from scheduling a delayed attempt until its delay ends or it is cancelled.
     */
    private var isConnectIng = false
    private var asyConnect: Deferred<Unit>? = null


    companion object {
        @JvmStatic
        @get:JvmName("instance")
        val instance: ReConnectManager by lazy { ReConnectManager() }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * Cancels any pending delayed attempt before logging in so the two don't overlap. Success
     * leaves the count alone, and an error posts FAIL only once more than three attempts are
     * counted.
     */
    @Synchronized
    fun plumpConnect() {
        Mloger.d("初步开始一次直连")
        if (!checkConnectStatus()) return
        asyConnect?.cancel()
        isConnectIng = false
        Mloger.d("正式开始一次直连")

        IMManager.getInstance().loginBy(
            tokenId = UserInfoUtils.getInstance().getTokenId(),
            success = {

            }, error = { _: Int, _: String ->
                if(reConnectCount>3){
                    EventBusUtils.post(EventConnect(WSConnect.FAIL))
                }
            },way = "ReconnectManager-plumpConnect"
        )
    }

    @Synchronized
    fun startReConnect(way: String = "") {
        Mloger.e("startReConnect----$way")
        if (!checkConnectStatus()) return
        if (isConnectIng) {
            Mloger.d("正在重连中,不在重复...")
            return
        }
        // Set before launching so calls made during the delay return early.
        isConnectIng = true
        reConnectCount++
        var reconnectTime = minInterval


        // 超过3次后重连间隔随次数递增,最长不超过maxInterval
        if(reConnectCount>3){
            EventBusUtils.post(EventConnect(WSConnect.FAIL))
            // Attempts 1–3 wait 3000 ms. Attempt 5 waits 3000*(5-2)=9000 ms, and from attempt 22
            // on, 3000*20=60000 reaches the cap. Past the third attempt, every attempt also posts
            // FAIL.
            reconnectTime = minInterval*(reConnectCount-2)
            if(reconnectTime>maxInterval) reconnectTime = maxInterval
        }

        asyConnect = mLaunch(mDefault) {
            Mloger.d("准备开始第" + reConnectCount + "次重连,重连间隔" + reconnectTime)
            mDelay(reconnectTime)
            // Cleared once the delay ends, before the login, so a failure can schedule the next
            // attempt.
            isConnectIng = false
            val tokenId = UserInfoUtils.getInstance().getTokenId()
            if (!tokenId.isNullOrEmpty()) {
                IMManager.getInstance().loginBy(
                    tokenId = tokenId,
                    success = {
                        reConnectCount = 0
                    }, error = { _: Int, _: String ->
                        EventBusUtils.post(EventConnect(WSConnect.FAIL))
                    },way = "ReconnectManager"
                )
            } else {
                EventBusUtils.post(EventConnect(WSConnect.FAIL))
            }
        }
    }

    /**
     * Returns true only when the network is up, the user is logged in, no connection exists and
     * authentication is not in progress. An existing connection marks auth as SUSS, posts SUSS and
     * zeroes the count.
     */
    fun checkConnectStatus(): Boolean {
        return when {
            !NetworkUtil.isNetworkAvailable() -> {
                EventBusUtils.post(EventConnect(WSConnect.FAIL))
                HeartBeatManager.getInstance().stop()
                reConnectCount = 0
                isConnectIng = false
                Mloger.d("重连失败网络不可用")
                false
            }
            !UserInfoUtils.getInstance().isLogin() -> {

                clearReConnect()
                HeartBeatManager.getInstance().stop()
                isConnectIng = false
                Mloger.d("未登录,不进行重连")
                false
            }
            IMManager.getInstance().isConnect()-> {
                Mloger.d("已连接,不进行重连")
                IMWebSocket.getInstance().authStatus = WSConnect.SUSS
                EventBusUtils.post(EventConnect(WSConnect.SUSS))
                clearReConnect()
                isConnectIng = false
                false
            }
            // An authentication in progress is left alone, with no counters or events changed.
            IMWebSocket.getInstance().authStatus === WSConnect.ING ->{
                Mloger.d("正在连接中,不进行重连")
                false
            }
            else ->{
                true
            }
        }
    }

    fun clearReConnect(){
        reConnectCount = 0
    }

    /**
     * Keeps the receiver so unregisterNetStatus can remove it later.
     */
    fun registerNetStatus(context: Context) {
        networkChangedReceiver = NetStatusReceiver()
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkChangedReceiver, filter)
    }

    fun unregisterNetStatus(context: Context) {
        // Any exception from unregistering is printed, and the field is then left as it was.
        try {
            networkChangedReceiver?.let {
                context.unregisterReceiver(it)
            }
            networkChangedReceiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lets the next startReConnect schedule again. reConnectCount is left as it is.
     */
    fun stopDelayConnect() {
        asyConnect?.cancel()
        isConnectIng = false
    }

    fun log(v: String) {
        Mloger.d("重连日志   " + v)
    }
}
