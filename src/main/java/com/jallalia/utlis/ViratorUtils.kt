/*
 * Vibrates for 50 ms through the system Vibrator, using VibrationEffect on API 26 and later and
 * the older call otherwise.
 */
package com.jallalia.utlis

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * A short vibration, as feedback for a long press.
 */
object ViratorUtils {

    @JvmStatic
    fun oneShot(context: Context) {
        // A missing or non-Vibrator service ends the call silently instead of throwing.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(50)
        }
    }
}
