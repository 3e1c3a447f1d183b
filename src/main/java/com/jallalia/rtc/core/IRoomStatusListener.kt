/*
 * Callbacks a room sends on join, leave, failure or headset change.
 */
package com.jallalia.rtc.core

import com.jallalia.rtc.core.error.RtcError

interface IRoomStatusListener {
    fun onJoinedRoom()
    fun onLeftRoom()
    fun onError(error: RtcError)

    fun onHeadsetConnectStatusChanged(connected: Boolean)
}
