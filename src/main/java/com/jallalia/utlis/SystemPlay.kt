/*
 * Plays short feedback: the device's default notification sound, a bundled raw sound, or a 500 ms
 * vibration. Each method uses the context from Utils.getContext() and prints and swallows any
 * exception, so a failure never reaches the caller.
 */
package com.jallalia.utlis

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator

object SystemPlay {
    @JvmStatic
    fun playVoice() {
        try {
            val notification =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // If the device has no default notification sound, nothing is played.
            if (notification != null) {
                val r = RingtoneManager.getRingtone(Utils.getContext(), notification)
                r?.play()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun playXiu() {
        try {
            RingtoneManager.getRingtone(
                Utils.getContext(),
                Uri.parse("android.resource://" + Utils.getContext().packageName + "/" + R.raw.xiu)
            ).play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playVibrate() {
        try {
            val vibrator = Utils.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
