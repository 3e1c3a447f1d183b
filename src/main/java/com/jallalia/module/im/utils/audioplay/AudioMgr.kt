/*
 * Process-wide singleton that holds the AudioManager and one transient media audio-focus request.
 * init(context) must run first: until then both fields are null and requestAudioFocus and
 * abondonAudioFocus reach no system service. isFocused pairs the two calls, so repeated requests
 * or abandons return early.
 */
package com.jallalia.module.im.utils.audioplay

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

class AudioMgr {

    private var mAudioManager: AudioManager? = null
    private var mAudioFocusRequest: AudioFocusRequest? = null

    companion object {
        /**
         * Returns the same lazily built object as instance. Kotlin's lazy initializer is
         * synchronized by default.
         */
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: AudioMgr by lazy { AudioMgr() }
    }

    fun init(context: Context) {
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // AudioFocusRequest requires API 26 or later.
        mAudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener {
            }
            .build()
    }

    private var isFocused: Boolean = false
    /**
     * Only the first call after construction or after abondonAudioFocus reaches AudioManager. The
     * flag is set once the call is made.
     */
    fun requestAudioFocus() {
        if (isFocused) return
        mAudioFocusRequest?.let {
            mAudioManager?.requestAudioFocus(it)
        }
        isFocused = true
    }

    fun abondonAudioFocus() {
        // Returns early unless a request was made first.
        if (!isFocused) return
        mAudioFocusRequest?.let {
            mAudioManager?.abandonAudioFocusRequest(it)
        }
        isFocused = false
    }


    fun getVolume() {
        mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
    }


}
