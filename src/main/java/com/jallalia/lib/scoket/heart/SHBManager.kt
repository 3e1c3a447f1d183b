/*
 * Runs the socket heartbeat on a main-thread Handler. start schedules a Runnable that sends
 * command 6 while the user is logged in and reposts itself every HEART_BEAT_KEEP_INTERVAL.
 * updateLastGetKeepTimeWithServer records each received heartbeat, and if none is seen within
 * HEART_BEAT_TIME_OUT the loop stops and SocketManager disconnects and reconnects. On the first
 * tick after a reset, no reply time exists yet, so the tick instead checks the time since start
 * against HEART_BEAT_SEND_TIME_OUT.
 */
package com.jallalia.lib.scoket.heart

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.scoket.task.STaskManager
import com.jallalia.lib.scoket.utils.SocketUtils
import kotlin.jvm.JvmStatic

class SHBManager {
    companion object {
        //单例
        @get:JvmName("instance")
        val instance: SHBManager by lazy { SHBManager() }
        @JvmStatic
        fun getInstance(): SHBManager = instance

        //心跳超时时间
        var HEART_BEAT_TIME_OUT = 241 * 1000L

        //心跳发送时间间隔
        var HEART_BEAT_KEEP_INTERVAL = 120 * 1000L

        //心跳发送超时时间
        var HEART_BEAT_SEND_TIME_OUT = 180 * 1000L
    }

    //是否正在发送中
    private var heartBeatRuning = false

    // 最后发送的心跳时间
    private var lastSendKeepTime = 0L

    // 最后接收到到心跳时间点
    private var lastGetKeepTimeWithServer = 0L

    /**
     * Every tick runs on the main thread, so sendMsg and disAndReconnect are called from there.
     */
    private var handler = Handler(Looper.getMainLooper())


    // 发送任务
    private val runnable: Runnable by lazy { Runnable {
        log("sendHeartBeat-开始发起心跳---Thread")
        if (SocketUtils.isLogin()) {
            SocketManager.instance.sendMsg(6L, "", STaskManager.instance.getTaskId())
            log("上次接收到时间---" + lastGetKeepTimeWithServer)
            // Zero means no reply has been recorded since the last stop. The tick seeds it with
            // the current time so later ticks measure from here.
            val ifFirstCheckKeep = lastGetKeepTimeWithServer == 0L
            if (lastGetKeepTimeWithServer == 0L) {
                //设置 服务器时间 方便计算
                lastGetKeepTimeWithServer = getNowTime()
            }
            log("现在呢接收到时间---" + lastGetKeepTimeWithServer)
            if (!ifFirstCheckKeep) {
                val nowTime = getNowTime()
                log("超时时间对比---" + (nowTime - lastGetKeepTimeWithServer))
                // With the 120 s interval and 241 s limit, a reply time 240 s old still passes,
                // and the next tick, about 360 s after it, triggers the reconnect.
                if (nowTime - lastGetKeepTimeWithServer >= HEART_BEAT_TIME_OUT) {//超时未接收到心跳
                    log("心跳接受超时,关闭")
                    this@SHBManager.stop()
                    SocketManager.instance.disAndReconnect()
                    return@Runnable
                }
                log("时间没有超时")
            } else {
                val nowTime = getNowTime()
                log(
                    "第一次心跳 发起时间:" + lastSendKeepTime + "  当前时间:" + nowTime
                            + "  时间差:" + (nowTime - lastSendKeepTime)
                )
                // This is measured from when start was called. With the default delays the first
                // tick comes at 0 or 120 s, so it trips only when that tick runs more than 180 s
                // late.
                if (nowTime - lastSendKeepTime > HEART_BEAT_SEND_TIME_OUT) {
                    //第一次心跳距开始时间已超过发起超时时间,直接关闭
                    log("心跳发起时间超时,关闭")
                    this@SHBManager.stop()
                    SocketManager.instance.disAndReconnect()
                    return@Runnable
                }
            }
            // The loop reposts only on the passing path, so at most one callback is pending and
            // stop can remove it.
            handler.postDelayed(runnable, HEART_BEAT_KEEP_INTERVAL)
        } else {
            log("sendHeartBeat--isLogin-没有登录,不发起")
            // Without a login the loop ends here without reposting.
            heartBeatRuning = false
        }
    } }

    /**
     * 开始心跳
     *
     * @param immediately 立即开始
     */
    fun start(immediately: Boolean = false) {
        log("开始准备心跳-----$immediately")
        // Removing any pending tick first keeps two loops from running. With immediately set to
        // true, the last reply time is kept.
        stop(immediately)
        lastSendKeepTime = getNowTime()
        handler.postDelayed(runnable, if (immediately) 0L else HEART_BEAT_KEEP_INTERVAL)
        heartBeatRuning = true
    }

    /**
     * 心跳关闭
     *
     * @param isClear 为true时不重置最后接收心跳的时间
     */
    fun stop(isClear: Boolean = false) {
        log("心跳关闭")
        handler.removeCallbacks(runnable)
        if (!isClear) lastGetKeepTimeWithServer = 0L
        heartBeatRuning = false
    }

    /**
     * 更新心跳
     */
    fun updateLastGetKeepTimeWithServer() {
        log("心跳已接收,更新时间")
        lastGetKeepTimeWithServer = getNowTime()
    }

    /**
     * 是否正在发送中
     */
    fun isHeartBeatRuning(): Boolean {
        return heartBeatRuning
    }

    private fun log(v: String) {
        SocketUtils.logD("新长连接 $v ${Thread.currentThread().name}")
    }


    private fun getNowTime(): Long {
        return System.currentTimeMillis()
    }


}
