/*
 * Posts block on a View, at once or after millis, and observes the lifecycle so that the same
 * Runnable is removed from the view's queue on destruction.
 */
package com.jallalia.module.im.extend

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ViewSafePostImpl(
    private val lifecycle: Lifecycle,
    private val view: View,
    private val millis: Long = 0,
    private val block: () -> Unit
) : LifecycleEventObserver {

    // 投递与移除使用同一个Runnable，销毁时才能移除尚未执行的任务
    private val runnable = Runnable { block() }

    fun register() {
        if (millis > 0L) {
            view.postDelayed(runnable, millis)
        } else {
            view.post(runnable)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // DESTROYED is the lowest state, so this matches only DESTROYED.
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            view.removeCallbacks(runnable)
        }
    }
}
