/*
 * Voice-only call built on TRTC. init creates an RtcGVoiceRoom and registers this object as its
 * status listener. Starting, accepting and hanging up a call map to joining or leaving the room's
 * channel with its token. Microphone and speaker changes update the base status and then
 * TVoiceManager; camera and preview methods do nothing. Room events come back here: a successful
 * join turns the microphone on and exports RTC_IN_ROOM, a join error exports ERROR_TRIGGER, and
 * headset changes are passed on to status listeners. init must run before any call method; until
 * then those methods do nothing.
 */
package com.jallalia.module.gvoice

import android.app.Activity
import android.content.Context
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcRoom
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.error.RtcError
import com.jallalia.rtc.core.error.RtcErrorCode
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.FeatureStatus
import com.jallalia.rtc.core.status.RtcFeatureStatusFactory
import com.jallalia.rtc.core.status.RtcFutureStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.tencent.mars.xlog.Mloger
import com.tencent.trtc.TRTCCloud

class RtcVoiceChat : AbstractRtcChat(), IGVoiceNotifyCallback {

    private var mAppContext: Context? = null
    private var mRtcRoom: IRtcRoom? = null

    private var mVoiceEngine: TRTCCloud? = null

    /**
     * Feature status starts from the voice preset; onRestoreSpeakerphoneCallback later reads its
     * speakerphone value.
     */
    override fun initRtcFutureStatus(): RtcFutureStatus {
        return RtcFeatureStatusFactory.createWithVoice()
    }

    override fun init(context: Context) {
        mAppContext = context.applicationContext
        // TVoiceManager.init runs only when given an Activity; with any other Context the engine
        // is fetched without that init.
        if (context is Activity) {
            TVoiceManager.getInstance().init(context)
        }
        mVoiceEngine = TVoiceManager.getInstance().getVoiceEngine()
        mRtcRoom = RtcGVoiceRoom()
        // Added before room init because RtcGVoiceRoom.init wires only the first listener present
        // at that moment into its TRTC callback; swapping these lines would leave
        // onRestoreSpeakerphoneCallback unreached.
        mRtcRoom?.addRoomStatusListener(this)
        mRtcRoom?.init(context)
    }

    override fun startCall(room: BeanRoomInfo) {
        GVoiceLog.d("Rtc startCall room = $room")
        // startCall and acceptCall perform the same join with room.channel and room.token.
        mRtcRoom?.joinRoom(room.channel, room.token)
    }

    override fun acceptCall(room: BeanRoomInfo) {
        GVoiceLog.d("Rtc acceptCall room = $room")
        mRtcRoom?.joinRoom(room.channel, room.token)
    }

    override fun hangUp(room: BeanRoomInfo) {
        mRtcRoom?.quiteRoom(room.channel)
    }

    override fun previewLocal() {

    }

    override fun enableSelfCamera(enable: Boolean) {

    }

    override fun enableMicrophone(enable: Boolean) {
        super.enableMicrophone(enable)
        TVoiceManager.getInstance().enableMicrophone(enable)
    }

    override fun enableSpeakerphone(enable: Boolean) {
        super.enableSpeakerphone(enable)
        GVoiceLog.d("是否打开扬声器 $enable")
        TVoiceManager.getInstance().enableSpeakerphone(enable)
    }

    override fun switchCamera() {

    }

    override fun dispose() {
        super.dispose()
        mAppContext = null
        // Unregister, dispose the room, then clear references so later call methods do nothing
        // until init runs again.
        mRtcRoom?.removeRoomStatusListener(this)
        mRtcRoom?.dispose()
        mRtcRoom = null
        mVoiceEngine = null
    }

    override fun onJoinedRoom() {
        // Joining always turns the microphone on through TVoiceManager directly rather than
        // through enableMicrophone.
        TVoiceManager.getInstance().enableMicrophone(true)
        // The status export is launched on the main dispatcher; onError exports on whichever
        // thread calls it.
        mLaunch(mMain) {
            exportStatus(RtcStatus.RTC_IN_ROOM)
        }
    }

    override fun onError(error: RtcError) {
        Mloger.d("Rtc Error - $error")
        // Only join errors change status; leave errors are only logged.
        if (error.code == RtcErrorCode.RoomError.ERROR_JOIN_ROOM) {
            exportStatus(RtcStatus.ERROR_TRIGGER)
        }
    }

    override fun onLeftRoom() {

    }

    override fun onRestoreSpeakerphoneCallback(enable: Boolean) {
        // If the stored status is ENABLED and the callback reports false, enableSpeakerphone(true)
        // applies the stored value again; when the two match nothing happens.
        val isEnableSpeaker = getRtcFeatureStatus().speakerphone == FeatureStatus.ENABLED
        GVoiceLog.d("是否需要恢复麦克风的状态 ${isEnableSpeaker != enable}")
        if (isEnableSpeaker != enable) {
            enableSpeakerphone(isEnableSpeaker)
        }
    }

    override fun onHeadsetConnectStatusChanged(connected: Boolean) {
        // Status is stored before listeners are notified, so any listener reading it sees the new
        // value.
        mRtcFeatureStatus.isHeadsetConnected = connected
        for (listener: IRtcStatusListener in mStatusListeners) {
            listener.onHeadsetStateChanged(connected)
        }
    }

}
