/*
 * Runs a voice-call keep-alive on a background HandlerThread: pump starts a HeartBeatRunnable that
 * sends a heartbeat right away and then every TIME_INTERVAL ms over the shared IMWebSocket. After
 * each beat isLife is cleared, so something must call life() before the next run, or the runnable
 * posts the death callback to the main thread and tears itself down through stop(). send and the
 * runnable share mSeq, so their sequence numbers interleave, while finish stops the loop and sends
 * a call-end message.
 */
package com.jallalia.lib.im.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.LogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 语音通话心跳
 *
 */
class VoicecallHeartBeat {

    companion object {
        /**
         * 心跳间隔
         */
        const val TIME_INTERVAL = 5000L

        /**
         * Lazily created singleton, so every caller shares one heartbeat state.
         */
        val instance: VoicecallHeartBeat by lazy { VoicecallHeartBeat() }
    }

    /**
     * 生命
     */
    var isLife = true

    /**
     * 心跳序号
     */
    private var mSeq: Long = 0


    /**
     * Must be called within each 5000 ms window after a beat, otherwise the next run treats the
     * peer as dead.
     */
    fun life() {
        isLife = true
    }

    /**
     * 发送心跳
     */
    private var heartBeatHandler: Handler? = null

    /**
     * 心跳处理线程
     */
    private var heartBeatThread: HandlerThread? = null

    /**
     * 心跳
     */
    private var heartBeat: Runnable? = null

    /**
     * 心跳死亡回调，在主线程执行
     */
    private var heartBeatDeathCallback: Runnable? = null

    /**
     * 开启心跳
     */
    fun pump(heartBeatDeathCallback: Runnable) {
        // Resetting life and the sequence lets the first run send at once with sequence 1.
        life()
        mSeq = 0
        // A new thread is created on every pump, so the runnable never runs on the main thread.
        heartBeatThread = HandlerThread("heart_beat_handler_thread")
        heartBeatThread!!.start()
        heartBeatHandler = Handler(heartBeatThread!!.looper)
        heartBeat = HeartBeatRunnable()
        heartBeatHandler!!.post(heartBeat!!)
        this.heartBeatDeathCallback = heartBeatDeathCallback
    }

    /**
     * 关闭心跳推送
     */
    fun stop() {
        // Removing the pending delayed run before quitting keeps a queued beat from firing after
        // stop.
        heartBeat?.let {
            heartBeatHandler?.removeCallbacks(it)
        }
        heartBeat = null
        heartBeatHandler = null
        heartBeatThread?.quitSafely()
        heartBeatThread = null
        heartBeatDeathCallback = null
    }

    @Throws(JSONException::class)
    fun send(recvId: Long, videoCall: Boolean) {
        // For example, the runnable sends 1, send then uses 2, and the next beat uses 3.
        mSeq++
        val imWebSocket = IMWebSocket.getInstance()

        val obj = JSONObject()
        obj.put("id", recvId.toString())
        obj.put("msgType", if (videoCall) 2 else 1)
        imWebSocket.sendMsg(
            WSEnum.opVoicecallHeartBeat,
            obj.toString(),
            mSeq
        )
    }

    /**
     * 心跳
     */
    inner class HeartBeatRunnable : Runnable {
        override fun run() {
            // True only if pump or life() ran since the previous beat.
            if (isLife) {
                mSeq++
                IMWebSocket.getInstance().sendMsg(WSEnum.opVoicecallHeartBeat, "", mSeq)
                LogUtil.d("VoicecallHeartBeat ------------------------------语音心跳PUMP ")
                // Cleared so the run 5 s later sees death unless life() is called in between.
                isLife = false
                heartBeatHandler?.postDelayed(this, TIME_INTERVAL)
            } else {
                LogUtil.d("VoicecallHeartBeat ------------ 心跳 die")
                val handler = Handler(Looper.getMainLooper())
                heartBeatDeathCallback?.let {
                    handler.post(it)
                }
                // Called from the heartbeat thread itself, so the thread quits after this run
                // returns.
                stop()
            }
        }
    }

    fun finish(){
        mSeq = 0
        stop()
        // mSeq was reset to 0 above, so the end message always carries sequence 0.
        IMWebSocket.getInstance().sendMsg(WSEnum.opVoicecallEnd, "", mSeq)
    }

}
