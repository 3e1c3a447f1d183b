/*
 * Wraps an IMediaSource through delegation and adds audio focus, sensor and routing handling
 * around playback events. onAction requests focus and registers the sensor listener on start or
 * resume, releases both on complete, pause or stop, and then always forwards the action to the
 * wrapped source. error runs the interface's default handling, releases focus and the sensor, and
 * stops the shared player. switchOutputDevice switches between speakerphone and in-call routing.
 */
package com.jallalia.module.im.utils

import android.content.Context
import android.media.AudioManager
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.AudioMgr
import com.jallalia.module.im.utils.audioplay.AudioSensorListener
import com.jallalia.module.im.utils.audioplay.IMediaSource

class MediaHttpSouce(val impl: IMediaSource) : IMediaSource by impl {

    fun switchOutputDevice(context: Context, outDevice: Int) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Each branch returns early when the speakerphone state already matches, so repeated calls
        // leave mode and volume alone; other outDevice values do nothing.
        if (outDevice == AppAudioPlayer.SPEAKER) {
            if (audioManager.isSpeakerphoneOn) {
                return
            }
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = true
        } else if (outDevice == AppAudioPlayer.MODE_IN_CALL) {
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                // Leaving speaker mode also sets the music stream to its maximum volume, with
                // flags 0 so no volume UI is requested.
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0
                )
            } else {
                return
            }
        }
    }
    var audioSensorListener: AudioSensorListener? = null
    override fun onAction(action: AudioAction) {
        when (action) {
            AudioAction.RESUME, AudioAction.START -> {
                //请求audio focus
                AudioMgr.getInstance().requestAudioFocus()
                audioSensorListener?.register()
            }

            AudioAction.COMPLETE, AudioAction.PAUSE, AudioAction.STOP -> {
                audioSensorListener?.unregister()
                AudioMgr.getInstance().abondonAudioFocus()
            }

            else -> {}
        }
        impl.onAction(action)
    }

    override fun error(
        what: Int, extra: Int, e: String
    ) {
        // With delegation, super.error runs the interface's default body, not impl's error.
        super.error(what, extra, e)
        AudioMgr.getInstance().abondonAudioFocus()
        audioSensorListener?.unregister()
        AppAudioPlayer.getInstance().stop()
    }
}
