/*
 * Switches audio output between the loudspeaker and the earpiece through the system AudioManager,
 * setting the audio mode to match.
 */
package com.jallalia.rtc.core.helper

import android.content.Context
import android.media.AudioManager

object AudioManagerHelper {
    fun useSpeakerphone(context: Context, useSpeakerphone: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // 有线耳机接入就没有必要切换享筒了，待优化
        if (audioManager.isSpeakerphoneOn == useSpeakerphone) {
            return
        }
        audioManager.isSpeakerphoneOn = useSpeakerphone
        if (useSpeakerphone) {
            // 外放时使用普通模式
            audioManager.mode = AudioManager.MODE_NORMAL
        } else {
            // 听筒时使用通话模式
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            // 通话音量设为 5，flags 为 0 表示不显示音量调节框
            audioManager.setStreamVolume(
                AudioManager.STREAM_VOICE_CALL,
                5,
                0
            )
        }
    }
}
