// Stand-in for jenly1314 MLKit (com.king.mlkit.vision.camera.CameraScan, not served): the settings of a camera scan.
// The camera and its preview are a device that is not rebuilt here, so no frame ever reaches the analyser; a result
// handed to onResult (while analysis is on) is reported with the beep and vibration the settings ask for.
package com.king.mlkit.vision.camera

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class CameraScan<T> internal constructor(private val context: Context, private val callback: (AnalyzeResult<T>) -> Unit) {

    var isPlayBeep = false
        private set
    var isVibrate = false
        private set
    var isAnalyzeImage = true
        private set

    fun setPlayBeep(playBeep: Boolean): CameraScan<T> {
        isPlayBeep = playBeep
        return this
    }

    fun setVibrate(vibrate: Boolean): CameraScan<T> {
        isVibrate = vibrate
        return this
    }

    fun setAnalyzeImage(analyze: Boolean): CameraScan<T> {
        isAnalyzeImage = analyze
        return this
    }

    internal fun onResult(result: AnalyzeResult<T>) {
        if (!isAnalyzeImage) return
        if (isPlayBeep) {
            ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        }
        if (isVibrate) {
            @Suppress("DEPRECATION")
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator?.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
            else @Suppress("DEPRECATION") vibrator?.vibrate(150)
        }
        callback(result)
    }
}
