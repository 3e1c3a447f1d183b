/*
 * Contract for a call engine. Call init with a Context, then start or accept a call for a room,
 * toggle media, and finally dispose. Listeners are registered here, and the current feature state
 * is read back through getRtcFeatureStatus.
 */
package com.jallalia.rtc.core

import android.content.Context

import com.jallalia.rtc.core.status.RtcFutureStatus

interface IRtcChat {

    fun init(context: Context)

    fun acceptCall(room: BeanRoomInfo)

    fun startCall(room: BeanRoomInfo)

    fun hangUp(room: BeanRoomInfo)

    fun addRtcStatusListener(listener: IRtcStatusListener)

    fun removeRtcStatusListener(listener: IRtcStatusListener)

    fun dispose()

    fun getRtcStatusListener(): List<IRtcStatusListener>

    fun getRtcFeatureStatus(): RtcFutureStatus

    fun previewLocal()

    fun switchCamera()

    fun enableMicrophone(enable: Boolean)

    fun enableSpeakerphone(enable: Boolean)

    fun enableSelfCamera(enable: Boolean)
}
