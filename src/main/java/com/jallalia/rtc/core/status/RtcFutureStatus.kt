/*
 * Mutable on/off state of the microphone, speakerphone and camera, plus a headset flag that
 * defaults to false; the helpers report whether a feature equals ENABLED.
 */
package com.jallalia.rtc.core.status

/**
 * 一些特有的 Rtc 数据，因为 停留在 Rtc 界面, 所以都是关于开关闭的状态
 */
data class RtcFutureStatus(
    var microphone: FeatureStatus,
    var speakerphone: FeatureStatus,
    var camera: FeatureStatus,
    var isHeadsetConnected: Boolean = false
 ) {
    fun isMicrophoneEnable(): Boolean {
        return microphone == FeatureStatus.ENABLED
    }

    fun isSpeakerphoneEnable(): Boolean {
        return speakerphone == FeatureStatus.ENABLED
    }

}
