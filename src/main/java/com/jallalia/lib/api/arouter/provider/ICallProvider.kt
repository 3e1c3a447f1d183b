package com.jallalia.lib.api.arouter.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * What the voice and video call module offers the others.
 */
interface ICallProvider : IProvider {

    /** Whether a call is going on; with showTip, the user is told so. */
    fun isRtcCallIng(showTip: Boolean = true): Boolean

    /** Whether the activity is one of the call screens. */
    fun isCallActivity(activity: Activity?): Boolean

    fun addRtcLifecycleCallback(callback: RtcLifecycleCallback)

    fun removeRtcLifecycleCallback(callback: RtcLifecycleCallback)

    /** Told when a call starts and ends, e.g. to pause media playback. */
    interface RtcLifecycleCallback {
        fun onRtcStart()
        fun onRtcEnd()
    }
}
