package com.jallalia.module.im.ui.chat.utils.timerclear

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

/**
 * Process-wide ticker that is shared by every visible countdown.
 */
class ChatTimerClearU {
    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ChatTimerClearU() }
    }

    /**
     * Iterating over a snapshot lets lessTime call removeTimer during forEach.
     */
    private val list = CopyOnWriteArrayList<ITimeClear>()
    fun startTimer(timerClear: ITimeClear) {
        if (!list.contains(timerClear)) {
            list.add(timerClear)
            startTime()
        }
    }

    fun getTimerClear(serverId: Long?): ITimeClear? {
        return list.find { it.msg?.serverId == serverId }
    }

    private var isStartTime = false
    /**
     * Only one loop runs at a time. The first tick comes after 1 s, and the loop ends when the
     * list is empty or the flag is cleared.
     */
    fun startTime() {
        if (isStartTime) return
        isStartTime = true
        mLaunchJob(mDefault) {
            if (!isStartTime) return@mLaunchJob
            mDelay(1000)
            while (true) {
                if (list.isEmpty()) {
                    isStartTime = false
                    return@mLaunchJob
                }
                try {
                    list.forEach {
                        it.lessTime()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!isStartTime) {
                    return@mLaunchJob
                }
                mDelay(1000)
            }
        }
    }

    fun removeTimer(timerClear: ITimeClear) {
        list.remove(timerClear)
        if (list.isEmpty()) {
            // The running loop exits at its next flag or empty check.
            isStartTime = false
        }
    }

    fun removeTimerByServerId(serverId: Long?) {
        serverId ?: return
        list.removeAll {
            it.msg?.serverId == serverId
        }
    }

    fun destroy() {
        list.clear()
        isStartTime = false
    }

}
