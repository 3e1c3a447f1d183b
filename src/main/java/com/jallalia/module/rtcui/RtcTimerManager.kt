/*
 * Runs one-second RxTimer ticks for three call phases (dialing, connecting and in-call) and passes
 * each tick to every registered IRtcTimerListener. Only one RxTimer is held at a time. The dialing
 * and connecting timers start only when no timer exists, while startRtcTiming always replaces the
 * current timer through createTimer. Call duration comes from server time: currentTimer is the gap
 * in seconds between the last sampled server millis and the start.
 */
package com.jallalia.module.rtcui

import com.jallalia.lib.framework.rxjava.RxTimer
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.utlis.TimeUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * rtc 相关的定时任务
 */
class RtcTimerManager {
    private var mStartTime = 0L
    private var mInRtcTime = false
    private var mRxTimer: RxTimer? = null
    /**
     * A copy-on-write list lets listeners be added or removed while a tick is looping over them,
     * without a ConcurrentModificationException.
     */
    private val mTimerListener: CopyOnWriteArrayList<IRtcTimerListener> by lazy { CopyOnWriteArrayList<IRtcTimerListener>() }
    private var mCurrentTime: AtomicLong = AtomicLong(0)
    val currentTimer: Long
        get() {
            // Integer division truncates the result; for example, a start of 1,000,000 and a
            // current value of 1,065,400 give 65 seconds.
            return (mCurrentTime.get() - mStartTime) / 1000
        }

    fun addListener(listener: IRtcTimerListener) {
        // The contains check stops duplicate registration, so a listener added twice still gets
        // one callback per tick.
        if (!mTimerListener.contains(listener)) {
            mTimerListener.add(listener)
        }
    }

    fun removeListener(listener: IRtcTimerListener) {
        mTimerListener.remove(listener)
    }

    fun createTimer() {
        // The previous RxTimer is cancelled before the new one is made, so two intervals never
        // fire at once.
        resetTimer()
        mRxTimer = RxTimer()
    }

    fun resetTimer() {
        mStartTime = 0L
        mCurrentTime.set(0)
        mRxTimer?.cancel()
        mRxTimer = null
    }

    /**
     * 呼叫中倒计时
     */
    fun waitConnectDownTime() {
        if (null == mRxTimer) {
            createTimer()
            mRxTimer?.setTag(System.currentTimeMillis())
            mRxTimer?.interval(1_000,
                    RxTimer.RxAction { aLong: Long ->
                        val time = aLong + 1
                        for (listener in mTimerListener) {
                            listener.onWaitTimerCountDown(time)
                        }
                        log("Rtc 拨号中计时器:$time")
                    })
        }
    }

    /**
     * 连接中倒计时
     */
    fun connectingDownTime() {
        if (null == mRxTimer) {
            createTimer()
            mRxTimer?.setTag(System.currentTimeMillis())
            mRxTimer?.interval(1_000,
                    RxTimer.RxAction { aLong: Long ->
                        val time = aLong + 1
                        for (listener in mTimerListener) {
                            listener.onConnectingCountDown(time)
                        }
                        log("Rtc 连接中计时器:$time")
                    })
        }
    }

    /**
     * 通话计时器
     */
    fun startRtcTiming() {
        // mInRtcTime is only ever set to true in this class, and resetTimer leaves it alone, so
        // this method runs its body at most once per instance.
        if (mInRtcTime) {
            return
        }
        createTimer()
        mInRtcTime = true
        mStartTime = TimeUtils.getServerMillis()
        mCurrentTime.set(mStartTime)
        mRxTimer?.setTag(System.currentTimeMillis())
        mRxTimer?.interval(1_000, RxTimer.RxAction {
            if (mInRtcTime) {
                // Each tick samples server time again rather than counting ticks, so the reported
                // duration follows the server clock.
                mCurrentTime.set(TimeUtils.getServerMillis())
                log("rtcEvent 通话中计时器:${mCurrentTime.get()} ========== $mStartTime $currentTimer")
                for (listener in mTimerListener) {
                    listener.onRtcChat(currentTimer)
                }
            }
        })
    }

    /**
     * 日志输出，当前不做任何处理
     */
    fun log(v: String) {
    }

    companion object {
        const val TIME_OUT = 60L //连接超时时间
        const val TIME_A_LITTLE_LONG = 20L //稍长一些
    }
}
