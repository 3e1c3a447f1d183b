/*
 * Runs one shared countdown loop for all registered ITimeClear items. startTimer adds an item once
 * and starts the loop. The loop waits a second, then calls lessTime on every item about once a
 * second until the list is empty, destroy runs or a newer loop replaces it. Items remove
 * themselves through removeTimer when they expire.
 */
package com.jallalia.module.im.ui.chat.utils.timerclear

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

class ChatTimerClearU {
    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ChatTimerClearU() }
    }

    /**
     * Copy-on-write so items can unregister from inside lessTime while the loop iterates.
     */
    private val list = CopyOnWriteArrayList<ITimeClear>()
    @Synchronized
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
     * Incremented on each start; a loop whose gen no longer matches exits, so a stop followed by a
     * quick restart leaves only the newest loop running.
     */
    private var loopGen = 0

    @Synchronized
    private fun isStopped(gen: Int): Boolean {
        // An empty list also clears isStartTime here, so the next startTimer launches a new loop.
        if (gen != loopGen || !isStartTime) return true
        if (list.isEmpty()) {
            isStartTime = false
            return true
        }
        return false
    }
    @Synchronized
    fun startTime() {
        if (isStartTime) return
        isStartTime = true
        val gen = ++loopGen
        mLaunchJob(mDefault) {
            if (isStopped(gen)) return@mLaunchJob
            mDelay(1000)
            while (true) {
                if (isStopped(gen)) {
                    return@mLaunchJob
                }
                try {
                    list.forEach {
                        it.lessTime()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (isStopped(gen)) {
                    return@mLaunchJob
                }
                mDelay(1000)
            }
        }
    }

    @Synchronized
    fun removeTimer(timerClear: ITimeClear) {
        list.remove(timerClear)
        if (list.isEmpty()) {
            isStartTime = false
        }
    }

    /**
     * Leaves isStartTime unchanged; the running loop's isStopped check clears it once the list is
     * empty.
     */
    fun removeTimerByServerId(serverId: Long?) {
        serverId ?: return
        list.removeAll {
            it.msg?.serverId == serverId
        }
    }

    @Synchronized
    fun destroy() {
        list.clear()
        isStartTime = false
    }

}
