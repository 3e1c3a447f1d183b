package com.jallalia.module.rtcui.service

import android.content.Context
import android.media.AudioManager
import com.tencent.mars.xlog.Mloger

/**
 * Pauses the music of other apps while a call rings or runs, and lets it play again afterwards.
 * Other players pause when the app takes transient audio focus and resume when it is given back.
 */
object ThirdMusicService {

    private var mHasFocus = false

    private val mFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Mloger.d("ThirdMusicService focus change $focusChange")
    }

    /**
     * Takes audio focus only while some other app plays music; a second call keeps the focus
     * already held.
     */
    @JvmStatic
    @Synchronized
    fun stopThirdMusicPlayer(context: Context) {
        if (mHasFocus) return
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (!audioManager.isMusicActive) return
        @Suppress("DEPRECATION")
        val result = audioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        mHasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Gives the focus back, so the music paused by stopThirdMusicPlayer plays on.
     */
    @JvmStatic
    @Synchronized
    fun resumeThirdMusicPlayer(context: Context) {
        if (!mHasFocus) return
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        @Suppress("DEPRECATION")
        audioManager?.abandonAudioFocus(mFocusListener)
        mHasFocus = false
    }
}
