/*
 * Builds starting feature states for a call: voice and video each get a new RtcFutureStatus with
 * the microphone on, the speakerphone and camera off, and the headset flag left at its default.
 */
package com.jallalia.rtc.core.status

object RtcFeatureStatusFactory {
    fun createWithVoice(): RtcFutureStatus {
        return RtcFutureStatus(
            microphone = FeatureStatus.ENABLED,
            speakerphone = FeatureStatus.DISABLED,
            camera = FeatureStatus.DISABLED,
        )
    }
    fun createWithVideo(): RtcFutureStatus {
        return RtcFutureStatus(
            microphone = FeatureStatus.ENABLED,
            speakerphone = FeatureStatus.DISABLED,
            camera = FeatureStatus.DISABLED,
        )
    }
}
