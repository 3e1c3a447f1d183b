// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCCloudListener, native-only): the events of a call. Like the SDK's own
// class it is an adapter: every event has a default that does nothing, and the app overrides those it cares about.
package com.tencent.trtc

import android.os.Bundle

abstract class TRTCCloudListener {

    open fun onLocalRecordComplete(errCode: Int, storagePath: String?) {
    }

    open fun onLocalRecordFragment(storagePath: String?) {
    }

    open fun onLocalRecording(duration: Long, storagePath: String?) {
    }

    open fun onLocalRecordBegin(errCode: Int, storagePath: String?) {
    }

    open fun onScreenCaptureStopped(reason: Int) {
    }

    open fun onScreenCaptureResumed() {
    }

    open fun onScreenCapturePaused() {
    }

    open fun onScreenCaptureStarted() {
    }

    open fun onCdnStreamStateChanged(cdnUrl: String?, status: Int, code: Int, msg: String?, extraInfo: Bundle?) {
    }

    open fun onStopPublishMediaStream(taskId: String?, code: Int, message: String?, extraInfo: Bundle?) {
    }

    open fun onUpdatePublishMediaStream(taskId: String?, code: Int, message: String?, extraInfo: Bundle?) {
    }

    open fun onStartPublishMediaStream(taskId: String?, code: Int, message: String?, extraInfo: Bundle?) {
    }

    open fun onSetMixTranscodingConfig(err: Int, errMsg: String?) {
    }

    open fun onStopPublishCDNStream(err: Int, errMsg: String?) {
    }

    open fun onStartPublishCDNStream(err: Int, errMsg: String?) {
    }

    open fun onStopPublishing(err: Int, errMsg: String?) {
    }

    open fun onStartPublishing(err: Int, errMsg: String?) {
    }

    open fun onRecvSEIMsg(userId: String?, data: ByteArray?) {
    }

    open fun onMissCustomCmdMsg(userId: String?, cmdID: Int, errCode: Int, missed: Int) {
    }

    open fun onRecvCustomCmdMsg(userId: String?, cmdID: Int, seq: Int, message: ByteArray?) {
    }

    open fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
    }

    open fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
    }

    open fun onMicDidReady() {
    }

    open fun onCameraDidReady() {
    }

    open fun onConnectionRecovery() {
    }

    open fun onTryToReconnect() {
    }

    open fun onConnectionLost() {
    }

    open fun onSpeedTestResult(result: TRTCCloudDef.TRTCSpeedTestResult?) {
    }

    open fun onStatistics(statistics: TRTCStatistics?) {
    }

    open fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {
    }

    open fun onUserVideoSizeChanged(userId: String?, streamType: Int, newWidth: Int, newHeight: Int) {
    }

    open fun onRemoteAudioStatusUpdated(userId: String?, status: Int, reason: Int, extraInfo: Bundle?) {
    }

    open fun onRemoteVideoStatusUpdated(userId: String?, streamType: Int, status: Int, reason: Int, extraInfo: Bundle?) {
    }

    open fun onSendFirstLocalAudioFrame() {
    }

    open fun onSendFirstLocalVideoFrame(streamType: Int) {
    }

    open fun onFirstAudioFrame(userId: String?) {
    }

    open fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
    }

    open fun onUserAudioAvailable(userId: String?, available: Boolean) {
    }

    open fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
    }

    open fun onUserVideoAvailable(userId: String?, available: Boolean) {
    }

    open fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
    }

    open fun onRemoteUserEnterRoom(userId: String?) {
    }

    open fun onUpdateOtherRoomForwardMode(errCode: Int, errMsg: String?) {
    }

    open fun onDisConnectOtherRoom(errCode: Int, errMsg: String?) {
    }

    open fun onConnectOtherRoom(userId: String?, errCode: Int, errMsg: String?) {
    }

    open fun onSwitchRoom(errCode: Int, errMsg: String?) {
    }

    open fun onSwitchRole(errCode: Int, errMsg: String?) {
    }

    open fun onExitRoom(reason: Int) {
    }

    open fun onEnterRoom(result: Long) {
    }

    open fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
    }

    open fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
    }

}
