/*
 * Receives call state changes. Only onStateChanged must be implemented; the other three methods
 * default to doing nothing.
 */
package com.jallalia.rtc.core

import android.content.Context

import com.jallalia.rtc.core.status.RtcMinStatus
import com.jallalia.rtc.core.status.RtcStatus

interface IRtcStatusListener {

    fun onStateChanged(status: RtcStatus)

    fun onMinStateChanged(status: RtcMinStatus) {}

    fun onHeadsetStateChanged(connected: Boolean) {}

    fun checkPermission(context: Context, onGrantedCallback: (() -> Unit)? = null, onDenyCallback: (() -> Unit)?) {}
}
