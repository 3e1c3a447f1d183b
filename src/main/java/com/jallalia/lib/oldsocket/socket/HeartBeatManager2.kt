/*
 * A single shared heartbeat scheduler that posts one repeating task to the main-thread Handler
 * while a login is active. Each run sends a heartbeat op through IMWebSocket and compares the
 * current time with lastGetKeepTimeWithServer, which updateLastGetKeepTimeWithServer refreshes. If
 * the gap is too long, the task stops and disconnects; otherwise it posts itself again after
 * HEART_BEAT_KEEP_INTERVAL. start and stop share the same Runnable, so a stop removes any pending
 * run.
 */
package com.jallalia.lib.oldsocket.socket

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.JvmStatic

class HeartBeatManager2 {

    companion object {

        @JvmStatic
        val instance: HeartBeatManager2 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HeartBeatManager2()
        }

        //距上次接收服务器心跳超过该时间,断开连接
        var HEART_BEAT_TIME_OUT = 1000 * 60 * 4 + 1000L

        //心跳间隔
        var HEART_BEAT_KEEP_INTERVAL = (1000 * 60 * 2).toLong()

        //首次心跳时,距发起时间超过该时间,断开连接
        var HEART_BEAT_SEND_TIME_OUT = (1000 * 60 * 3).toLong()
    }

    /**
     * Runs are posted to the main Looper, so every heartbeat check runs on the main thread.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())

    private var heartBeatRuning = false

    //上次接收服务器时间(用于判定该时间是否超时)
    private var lastGetKeepTimeWithServer: Long = 0

    //上次发起心跳时间(用于判定该时间是否超时)
    private var lastSendKeepTime: Long = 0

    /**
     * Lazy so the Runnable can post itself again, and so that start, stop and the task all use the
     * same instance for postDelayed and removeCallbacks.
     */
    private val runnable: Runnable by lazy { Runnable {
        log("sendHeartBeat-开始发起心跳---Thread")
        if (IMWebSocket.instance.isLogin) {
            // The sequence number is taken from the hash of the current time in milliseconds.
            IMWebSocket.instance.sendMsg(WSEnum.opHeartBeatSend, "", getNowTime().hashCode().toLong())
            log("上次接收到时间---$lastGetKeepTimeWithServer")
            // A zero receive time means no run has happened since the last clearing stop, so this
            // run counts as the first one.
            val isFirst = lastGetKeepTimeWithServer == 0L
            if (lastGetKeepTimeWithServer == 0L) {
                //首次
                lastGetKeepTimeWithServer = getNowTime()
            }
            log("现在呢接收到时间---$lastGetKeepTimeWithServer")
            //根据上次时间和当前时间进行超时判断
            if (!isFirst) {
                val nowTime = getNowTime()
                log("超时时间对比---${nowTime - lastGetKeepTimeWithServer}")
                // Example: with no server reply, the first run at t0+2min sets the receive time to
                // t0+2min. Later gaps are 2 min, then 4 min (still below 4 min 1 s), then 6 min at
                // t0+8min, which disconnects.
                if (nowTime - lastGetKeepTimeWithServer >= HEART_BEAT_TIME_OUT) {
                    log("心跳接受超时,关闭")
                    stop()
                    //只做了关闭连接操作
                    IMWebSocket.instance.disConnect()
                    return@Runnable
                }
                log("时间没有超时")
            } else {
                // The first run measures from the time start was called. With the default 2-minute
                // delay, it passes the 3-minute limit unless the post was delayed.
                val firstTime = lastSendKeepTime
                val nowTime = getNowTime()
                log("第一次心跳 发起时间:$firstTime  当前时间:$nowTime  时间差:${nowTime - firstTime}")
                if (nowTime - firstTime > HEART_BEAT_SEND_TIME_OUT) {
                    log("心跳发起时间超时,关闭")
                    stop()
                    IMWebSocket.instance.disConnect()
                    return@Runnable
                }
            }
            // The task posts itself again only when no timeout happened, which keeps exactly one
            // pending run.
            runnable.let {
                handler?.postDelayed(it, HEART_BEAT_KEEP_INTERVAL)
            }
        } else {
            log("sendHeartBeat--isLogin-没有登录,不发起")
            // The receive time is left as it is, so a later start(true) keeps it.
            heartBeatRuning = false
        }
    } }

    fun start(immediately: Boolean = false) {
        log("开始准备心跳-----${immediately}")
        // Removing the pending run first stops two chains from running at once. Passing
        // immediately through means an immediate start keeps the old receive time, while a delayed
        // start clears it.
        stop(immediately)
        lastSendKeepTime = getNowTime()
        runnable.let {
            handler?.postDelayed(it, if (immediately) 0 else HEART_BEAT_KEEP_INTERVAL)
        }
        heartBeatRuning = true
    }

    /**
     * @param isClear 如果希望保存上次接收时间,则为true
     */
    fun stop(isClear: Boolean = false) {
        log("心跳关闭")
        runnable.let {
            handler?.removeCallbacks(it)
        }
        // Clearing to zero makes the next run take the first-run path.
        if (!isClear) lastGetKeepTimeWithServer = 0
        heartBeatRuning = false
    }

    /**
     * Until this is called, timeouts are measured from the time the first run stored.
     */
    fun updateLastGetKeepTimeWithServer() {
        log("心跳已接收,更新时间")
        this.lastGetKeepTimeWithServer = getNowTime()
    }

    fun isHeartBeatRuning(): Boolean {
        return heartBeatRuning
    }

    private fun log(v: String) {
        Mloger.d("$v ${Thread.currentThread().name}")
    }

    private fun getNowTime() = System.currentTimeMillis()

}
