/*
 * Keeps the IM connection alive with a runnable on the main-looper Handler. While IMWebSocket is
 * logged in, it sends opHeartBeatSend every HEART_BEAT_KEEP_INTERVAL. Liveness is measured from
 * lastGetKeepTimeWithServer, which callers refresh through updateLastGetKeepTimeWithServer. While
 * that is still zero, the check uses lastSendKeepTime set by start. A timeout stops the loop and
 * calls IMWebSocket.disConnect, while being logged out just ends the loop without rescheduling.
 */
package com.jallalia.lib.oldsocket.socket

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.JvmStatic

/**
 * 消息轮询(心跳)
 */
class HeartBeatManager {

    companion object{
        /**
         * These are mutable companion values, so callers can retune the timing before start.
         */
        var HEART_BEAT_TIME_OUT = 1000 * 241L //心跳检测超时时长
        var HEART_BEAT_KEEP_INTERVAL = 1000 * 120L //轮询时间
        var HEART_BEAT_SEND_TIME_OUT = 1000 * 180L //心跳检测发送超时时长

        @get:JvmName("instance")
        val instance: HeartBeatManager by lazy {
            HeartBeatManager()
        }
        @JvmStatic
        fun getInstance(): HeartBeatManager = instance
    }

    private var lastGetKeepTimeWithServer = 0L//上次收到心跳包启时间

    private var lastSendKeepTime = 0L//发送心跳的时间

    private var handler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Inside the lambda, this is the HeartBeatManager, and the same Runnable object is used for
     * both posting and removeCallbacks.
     */
    private var runnable: Runnable? = Runnable { sendHeartBeat(this) }

    private var heartBeatRuning = false

    fun start(immediately: Boolean = false) {
        log("开始准备心跳-----$immediately")
        // Clearing any pending post first leaves only one heartbeat chain running. Passing
        // immediately as isClear keeps the old receive time on an immediate start.
        stop(immediately)
        lastSendKeepTime = getNowTime()
        runnable?.let { handler?.postDelayed(it, if (immediately) 0 else HEART_BEAT_KEEP_INTERVAL) }
        heartBeatRuning = true
    }

    fun stop(isClear: Boolean = false) {
        log("心跳关闭")
        runnable?.let { handler?.removeCallbacks(it) }
        if (!isClear) {
            // Resetting the receive time here means a later start measures the timeout from this
            // moment.
            lastGetKeepTimeWithServer = getNowTime()
        }
        heartBeatRuning = false
    }

    private fun log(v:String){
        Mloger.d("$v ${Thread.currentThread().name}")
    }

    /**
     * 每收到一条消息就用本方法刷新，如果本方法很久没有回调，说明连接已经中断，需要关闭连接
     */
    fun updateLastGetKeepTimeWithServer() {
        log("心跳已接收,更新时间")
        lastGetKeepTimeWithServer = getNowTime()
    }

    fun isHeartBeatRuning(): Boolean {
        return heartBeatRuning
    }

    private fun sendHeartBeat(heartBeatManager: HeartBeatManager) {
        heartBeatManager.log("sendHeartBeat-开始发起心跳---Thread")
        if (IMWebSocket.instance.isLogin) {
            // The sequence is the hash of the current millis, which always fits in the Int range.
            IMWebSocket.instance.sendMsg(WSEnum.opHeartBeatSend, "", heartBeatManager.getNowTime().hashCode().toLong())
            heartBeatManager.log("上次接收到时间---${heartBeatManager.lastGetKeepTimeWithServer}")

            val nothingReceived = heartBeatManager.lastGetKeepTimeWithServer == 0L
            // The receive time is zero only before any value was ever set, so the send-time check
            // below runs at most once.
            if (nothingReceived) heartBeatManager.lastGetKeepTimeWithServer = heartBeatManager.getNowTime()

            heartBeatManager.log("现在呢接收到时间---${heartBeatManager.lastGetKeepTimeWithServer}")
            if (!nothingReceived) {
                val nowTime = heartBeatManager.getNowTime()
                heartBeatManager.log("超时时间对比---${nowTime - heartBeatManager.lastGetKeepTimeWithServer}")
                // For example, with the last receive at 0 s, beats at 120 s and 240 s see gaps
                // under 241 s and continue. The beat at 360 s disconnects.
                if (nowTime - heartBeatManager.lastGetKeepTimeWithServer >= HEART_BEAT_TIME_OUT) {
                    heartBeatManager.log("心跳接受超时,关闭")
                    heartBeatManager.stop()
                    IMWebSocket.instance.disConnect()
                    return
                }
                heartBeatManager.log("时间没有超时")

            } else {//第一次心跳发包检查
                val nowTime = heartBeatManager.getNowTime()
                heartBeatManager.log("第一次心跳 发起时间:" + heartBeatManager.lastSendKeepTime + "  当前时间:" +
                    nowTime + "  时间差:"
                        + (nowTime - heartBeatManager.lastSendKeepTime))
                // After start(false), the first beat comes about 120 s after lastSendKeepTime,
                // under the 180 s limit unless the main looper was delayed.
                if (nowTime - heartBeatManager.lastSendKeepTime > HEART_BEAT_SEND_TIME_OUT) {
                    heartBeatManager.log("心跳发起时间超时,关闭")
                    heartBeatManager.stop()
                    IMWebSocket.instance.disConnect()
                    return
                }
            }
            // Each beat posts the next one, and this is the only place the chain is continued.
            heartBeatManager.runnable?.let { heartBeatManager.handler?.postDelayed(it, HEART_BEAT_KEEP_INTERVAL) }
        } else {
            heartBeatManager.log("sendHeartBeat--isLogin-没有登录,不发起")
            // Nothing is reposted here, so heartbeats resume only after another start call.
            heartBeatManager.heartBeatRuning = false
        }
    }


    private fun getNowTime(): Long {
        return System.currentTimeMillis()
    }
}
