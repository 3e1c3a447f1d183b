/*
 * Runs the callback only if more than the interval (default 1000 ms) has passed since the last
 * run; that last run time sits in the companion, so every instance shares it.
 */
package com.jallalia.lib.extend

import android.os.SystemClock

internal class ActionDebouncer(private val action : (() -> Unit) , private val intervalTime : Long?) {

    companion object {
        const val DEBOUNCE_INTERVAL_MILLISECONDS = 1000L
        private var lastActionTime: Long = 0L
    }

    fun notifyAction() {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastActionTime > (intervalTime ?: DEBOUNCE_INTERVAL_MILLISECONDS)) {
            lastActionTime = currentTime
            action()
        }
    }

}
