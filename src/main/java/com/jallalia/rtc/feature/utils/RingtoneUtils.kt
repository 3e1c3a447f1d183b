/*
 * Keeps one looping MediaPlayer and a vibrating flag in a singleton; init must store the
 * application context first, or playRingSound and the vibration calls return without effect. The
 * ring plays until stopPlay and a repeating vibration until stopVibrate. volumeProxy checks the
 * player and the flag to decide whether a volume key should silence an active ring.
 */
package com.jallalia.rtc.feature.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.KeyEvent

/**
 * 通话铃声与振动: the ring of a call (the phone's default ringtone, looping), the short end-of-call
 * tone and the vibration.
 */
object RingtoneUtils {

    private var mContext: Context? = null
    private var mPlayer: MediaPlayer? = null
    private var mVibrating = false

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    /**
     * 来电/去电铃声, looping until stopPlay.
     */
    fun playRingSound() {
        val context = mContext ?: return
        // Any previous player is released first, so only one ring plays at a time.
        stopPlay()
        // Falls back from the user's chosen ringtone to the system default; with neither, nothing
        // plays.
        val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) ?: return
        try {
            mPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(context, uri)
                isLooping = true
                // Playback starts only once asynchronous preparation finishes, so this call
                // returns at once.
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } catch (e: Exception) {
            LogUtils.e("playRingSound $e")
            // A failed setup releases the half-built player and clears mPlayer.
            stopPlay()
        }
    }

    /**
     * 挂断提示音: one short busy tone.
     */
    fun playRejectSound() {
        try {
            val tone = ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2)
            tone.startTone(ToneGenerator.TONE_SUP_BUSY, 500)
            // The generator is released on the main looper after the 500 ms the tone lasts.
            Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 500)
        } catch (e: RuntimeException) {
            LogUtils.e("playRejectSound $e")
        }
    }

    fun stopPlay() {
        mPlayer?.let {
            try {
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        mPlayer = null
    }

    /**
     * @param repeat true vibrates on and off until stopVibrate, false once
     */
    fun playVibrate(repeat: Boolean) {
        val vibrator = mContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // Wait 0 ms, vibrate 800 ms, pause 800 ms; repeat index 1 loops the vibrate and pause
        // pair.
        val pattern = longArrayOf(0, 800, 800)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                if (repeat) VibrationEffect.createWaveform(pattern, 1)
                else VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            @Suppress("DEPRECATION")
            if (repeat) vibrator.vibrate(pattern, 1) else vibrator.vibrate(300)
        }
        // Only a repeating vibration counts as active for volumeProxy.
        mVibrating = repeat
    }

    fun stopVibrate() {
        (mContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.cancel()
        mVibrating = false
    }

    /**
     * A volume key pressed while the call rings silences the ring and the vibration, as the
     * phone's own call screen does.
     * @return true when the key was used for that
     */
    fun volumeProxy(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return false
        // The key passes through to the system when nothing is ringing or vibrating.
        if (mPlayer == null && !mVibrating) return false
        stopPlay()
        stopVibrate()
        return true
    }
}
