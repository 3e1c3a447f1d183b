/*
 * Reads the system ringer mode again on every check, logs it, and compares it with AudioManager's
 * normal, vibrate and silent constants.
 */
package com.jallalia.rtc.feature.utils

import android.content.Context
import android.media.AudioManager
import android.util.Log

object RingerModeUtils {

    const val TAG = "RtcRingerModeUtils"

    fun isRingerMode(context: Context): Boolean {
        return fetchCurRingerMode(context) == AudioManager.RINGER_MODE_NORMAL
    }

    fun isVibrateMode(context: Context): Boolean {
        return fetchCurRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE
    }

    fun isSilentMode(context: Context): Boolean {
        return fetchCurRingerMode(context) == AudioManager.RINGER_MODE_SILENT
    }

    fun couldRing(context: Context): Boolean {
        return isRingerMode(context)
    }

    fun couldVibrate(context: Context): Boolean {
        // Vibrate is 1 and normal is 2 in AudioManager, so this is true in vibrate or normal mode
        // and false only when silent.
        return fetchCurRingerMode(context) >= AudioManager.RINGER_MODE_VIBRATE
    }

    private fun fetchCurRingerMode(context: Context): Int {
        // The unchecked cast throws if the service is missing or is not an AudioManager.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val curRingerMode: Int = audioManager.ringerMode
        Log.d(TAG, "curRingerMode = $curRingerMode")
        return curRingerMode
    }
}
