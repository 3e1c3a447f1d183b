/*
 * Sets and reads the music stream volume through the system AudioManager of the application
 * context, fetching it again on each call. setMaxMusicVolume reads the stream maximum and passes
 * it to setMusicVolume. FLAG_PLAY_SOUND makes each change play a feedback sound.
 * getCurrentMusicVolume falls back to 0 when no manager is available.
 */
package com.jallalia.utlis

import android.content.Context
import android.media.AudioManager
import com.blankj.utilcode.util.Utils

object AudioServiceUtils {
    fun setMusicVolume(volume: Int) {
        val audioManager: AudioManager? = Utils.getApp()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            volume,
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    fun setMaxMusicVolume() {
        val audioManager: AudioManager? = Utils.getApp()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentStreamMaxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (currentStreamMaxVolume != null) {
            setMusicVolume(currentStreamMaxVolume)
        }
    }
    fun getCurrentMusicVolume(): Int {
        val audioManager: AudioManager? = Utils.getApp()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
    }
}
