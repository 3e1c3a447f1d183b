/*
 * Receives engine events from the TRTC SDK and turns the room lifecycle ones into calls on one
 * registered IGVoiceNotifyCallback, while logging a few others through GVoiceLog with TAG in
 * front. A room entry becomes onJoinedRoom or onError depending on the result, and any room exit
 * becomes onLeftRoom. Every other override hands the event to the base listener, and some of them
 * also log it. The callback sits in one nullable field, so events that arrive before
 * setVoiceNotifyCallback or after dispose reach no callback and are dropped by the safe calls.
 */
package com.jallalia.module.gvoice

import android.os.Bundle
import com.jallalia.rtc.core.error.RoomError
import com.jallalia.rtc.core.error.RtcErrorCode
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import java.util.ArrayList

class TVoiceCallBack : TRTCCloudListener() {
    /**
     * This is the only receiver of forwarded events. It is null until set and again after dispose,
     * and each forward uses a safe call, so a null field just skips the notification.
     */
    private var notifyCallback: IGVoiceNotifyCallback? = null
    /**
     * Replaces any earlier callback instead of adding another one, so only the most recently set
     * callback receives events.
     */
    fun setVoiceNotifyCallback(callback: IGVoiceNotifyCallback) {
        GVoiceLog.d("==========setVoiceNotifyCallback $callback")
        notifyCallback = callback
    }

    /**
     * The local recording, screen capture, publishing, CDN, SEI and custom command events from
     * here on go to the base listener unchanged, and none of them reaches the notify callback.
     */
    override fun onLocalRecordComplete(errCode: Int, storagePath: String?) {
        super.onLocalRecordComplete(errCode, storagePath)
    }

    override fun onLocalRecordFragment(storagePath: String?) {
        super.onLocalRecordFragment(storagePath)
    }

    override fun onLocalRecording(duration: Long, storagePath: String?) {
        super.onLocalRecording(duration, storagePath)
    }

    override fun onLocalRecordBegin(errCode: Int, storagePath: String?) {
        super.onLocalRecordBegin(errCode, storagePath)
    }

    override fun onScreenCaptureStopped(reason: Int) {
        super.onScreenCaptureStopped(reason)
    }

    override fun onScreenCaptureResumed() {
        super.onScreenCaptureResumed()
    }

    override fun onScreenCapturePaused() {
        super.onScreenCapturePaused()
    }

    override fun onScreenCaptureStarted() {
        super.onScreenCaptureStarted()
    }

    override fun onCdnStreamStateChanged(
        cdnUrl: String?,
        status: Int,
        code: Int,
        msg: String?,
        extraInfo: Bundle?
    ) {
        super.onCdnStreamStateChanged(cdnUrl, status, code, msg, extraInfo)
    }

    override fun onStopPublishMediaStream(
        taskId: String?,
        code: Int,
        message: String?,
        extraInfo: Bundle?
    ) {
        super.onStopPublishMediaStream(taskId, code, message, extraInfo)
    }

    override fun onUpdatePublishMediaStream(
        taskId: String?,
        code: Int,
        message: String?,
        extraInfo: Bundle?
    ) {
        super.onUpdatePublishMediaStream(taskId, code, message, extraInfo)
    }

    override fun onStartPublishMediaStream(
        taskId: String?,
        code: Int,
        message: String?,
        extraInfo: Bundle?
    ) {
        super.onStartPublishMediaStream(taskId, code, message, extraInfo)
    }

    override fun onSetMixTranscodingConfig(err: Int, errMsg: String?) {
        super.onSetMixTranscodingConfig(err, errMsg)
    }

    override fun onStopPublishCDNStream(err: Int, errMsg: String?) {
        super.onStopPublishCDNStream(err, errMsg)
    }

    override fun onStartPublishCDNStream(err: Int, errMsg: String?) {
        super.onStartPublishCDNStream(err, errMsg)
    }

    override fun onStopPublishing(err: Int, errMsg: String?) {
        super.onStopPublishing(err, errMsg)
    }

    override fun onStartPublishing(err: Int, errMsg: String?) {
        super.onStartPublishing(err, errMsg)
    }

    override fun onRecvSEIMsg(userId: String?, data: ByteArray?) {
        super.onRecvSEIMsg(userId, data)
    }

    override fun onMissCustomCmdMsg(userId: String?, cmdID: Int, errCode: Int, missed: Int) {
        super.onMissCustomCmdMsg(userId, cmdID, errCode, missed)
    }

    override fun onRecvCustomCmdMsg(userId: String?, cmdID: Int, seq: Int, message: ByteArray?) {
        super.onRecvCustomCmdMsg(userId, cmdID, seq, message)
    }

    /**
     * Logs the whole volume list each time the engine reports, so the amount of logging follows
     * the engine's reporting rate.
     */
    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
        super.onUserVoiceVolume(userVolumes, totalVolume)
        log("userVolumes: $userVolumes, totalVolume: $totalVolume")
    }

    /**
     * Logs the raw old and new route codes, each followed by its label from getRouteString. For
     * example, a change from 0 to 1 logs both numbers with their labels.
     */
    override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
        super.onAudioRouteChanged(newRoute, oldRoute)
        log(
            "newRoute: " + newRoute + "->" + getRouteString(newRoute) +
                    ", oldRoute: " + oldRoute + "->" + getRouteString(oldRoute)
        )
    }

    /**
     * Maps route codes 0 through 4 to fixed labels. Any other value, including negatives, yields
     * "unknown" instead of failing.
     */
    fun getRouteString(route: Int): String {
        val routeString = when (route) {
            1 -> "听筒"
            0 -> "扬声器"
            2 -> "有线耳机"
            3 -> "蓝牙耳机"
            4 -> "声卡"
            else -> "unknown"
        }
        return routeString
    }

    /**
     * Device readiness, connection state, speed test, statistics, network quality and remote media
     * events are not forwarded; each one only calls the base implementation.
     */
    override fun onMicDidReady() {
        super.onMicDidReady()
    }

    override fun onCameraDidReady() {
        super.onCameraDidReady()
    }

    override fun onConnectionRecovery() {
        super.onConnectionRecovery()
    }

    override fun onTryToReconnect() {
        super.onTryToReconnect()
    }

    override fun onConnectionLost() {
        super.onConnectionLost()
    }

    override fun onSpeedTestResult(result: TRTCCloudDef.TRTCSpeedTestResult?) {
        super.onSpeedTestResult(result)
    }

    override fun onStatistics(statistics: TRTCStatistics?) {
        super.onStatistics(statistics)
    }

    override fun onNetworkQuality(
        localQuality: TRTCCloudDef.TRTCQuality?,
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
    ) {
        super.onNetworkQuality(localQuality, remoteQuality)
    }

    override fun onUserVideoSizeChanged(
        userId: String?,
        streamType: Int,
        newWidth: Int,
        newHeight: Int
    ) {
        super.onUserVideoSizeChanged(userId, streamType, newWidth, newHeight)
    }

    override fun onRemoteAudioStatusUpdated(
        userId: String?,
        status: Int,
        reason: Int,
        extraInfo: Bundle?
    ) {
        super.onRemoteAudioStatusUpdated(userId, status, reason, extraInfo)
    }

    override fun onRemoteVideoStatusUpdated(
        userId: String?,
        streamType: Int,
        status: Int,
        reason: Int,
        extraInfo: Bundle?
    ) {
        super.onRemoteVideoStatusUpdated(userId, streamType, status, reason, extraInfo)
    }

    override fun onSendFirstLocalAudioFrame() {
        super.onSendFirstLocalAudioFrame()
    }

    override fun onSendFirstLocalVideoFrame(streamType: Int) {
        super.onSendFirstLocalVideoFrame(streamType)
    }

    override fun onFirstAudioFrame(userId: String?) {
        super.onFirstAudioFrame(userId)
    }

    override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
        super.onFirstVideoFrame(userId, streamType, width, height)
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        super.onUserAudioAvailable(userId, available)
    }

    override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
        super.onUserSubStreamAvailable(userId, available)
    }

    override fun onUserVideoAvailable(userId: String?, available: Boolean) {
        super.onUserVideoAvailable(userId, available)
    }

    /**
     * Remote users leaving or entering are only logged with their id, plus the reason when
     * leaving; the notify callback is not told.
     */
    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        super.onRemoteUserLeaveRoom(userId, reason)
        log("onRemoteUserLeaveRoom $userId reason:$reason")
    }

    override fun onRemoteUserEnterRoom(userId: String?) {
        super.onRemoteUserEnterRoom(userId)
        log("onRemoteUserEnterRoom $userId")
    }

    override fun onUpdateOtherRoomForwardMode(errCode: Int, errMsg: String?) {
        super.onUpdateOtherRoomForwardMode(errCode, errMsg)
    }

    override fun onDisConnectOtherRoom(errCode: Int, errMsg: String?) {
        super.onDisConnectOtherRoom(errCode, errMsg)
    }

    override fun onConnectOtherRoom(userId: String?, errCode: Int, errMsg: String?) {
        super.onConnectOtherRoom(userId, errCode, errMsg)
    }

    override fun onSwitchRoom(errCode: Int, errMsg: String?) {
        super.onSwitchRoom(errCode, errMsg)
    }

    override fun onSwitchRole(errCode: Int, errMsg: String?) {
        super.onSwitchRole(errCode, errMsg)
    }

    /**
     * Calls onLeftRoom for every exit without passing the reason on, so the reason appears only in
     * the log.
     */
    override fun onExitRoom(reason: Int) {
        super.onExitRoom(reason)
        notifyCallback?.onLeftRoom()
        logI("OnQuitRoom 成功\t Reason: $reason")
    }

    /**
     * A positive result counts as success and holds the elapsed time in milliseconds: 350 calls
     * onJoinedRoom and logs 350ms. Zero or a negative value such as -1 calls onError with a
     * RoomError of ERROR_JOIN_ROOM, and its message includes that value.
     */
    override fun onEnterRoom(result: Long) {
        super.onEnterRoom(result)
        if (result > 0) {
            notifyCallback?.onJoinedRoom()
            logI("OnJoinRoom 成功\t 耗时：" + result + "ms \t" + " $notifyCallback")
        } else {
            notifyCallback?.onError(RoomError(RtcErrorCode.RoomError.ERROR_JOIN_ROOM, "加入房间失败，错误码为$result"))
            logI("OnJoinRoom 遇到问题\tCode: " + result + "\t" + " $notifyCallback")
        }
    }

    /**
     * Warnings go to the base listener and are neither logged nor forwarded.
     */
    override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
        super.onWarning(warningCode, warningMsg, extraInfo)
    }

    /**
     * Engine errors are only logged here and never reach the callback's onError. That method is
     * raised only by a failed room entry in onEnterRoom.
     */
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        super.onError(errCode, errMsg, extraInfo)
        log("OnError errCode:$errCode errMsg:$errMsg extraInfo:$extraInfo")
    }

    /**
     * Debug-level logging with TAG in front. logI below does the same at info level and is used
     * for the enter and exit room results.
     */
    private fun log(msg: String) {
        GVoiceLog.d("$TAG $msg")
    }

    private fun logI(msg: String) {
        GVoiceLog.i("$TAG $msg")
    }

    /**
     * Drops the callback reference so later engine events are ignored. Nothing here detaches this
     * listener from the engine.
     */
    fun dispose() {
        notifyCallback = null
    }

    companion object {
        const val TAG = "TVoiceCallBack"
    }
}
