/*
 * Singleton with wakeLock and releaseLock entry points; both bodies are empty, so calling them has
 * no effect.
 */
package com.jallalia.module.rtcui

import android.os.PowerManager

/**
 * 屏幕唤醒助手
 */
object ScreenWakeHelper {
    private var mWakeLock: PowerManager.WakeLock? = null
    private val mTag = "jxim:rtc_wakelock"

    /**
     * 当前不做任何处理
     */
    fun wakeLock() {
    }

    /**
     * 当前不做任何处理
     */
    fun releaseLock() {
    }
}
