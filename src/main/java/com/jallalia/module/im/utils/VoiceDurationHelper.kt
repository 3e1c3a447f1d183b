/*
 * Formats a voice length given in seconds as minutes and seconds.
 */
package com.jallalia.module.im.utils

import com.tencent.mars.xlog.Mloger

internal object VoiceDurationHelper {
    /**
     * Only seconds are zero-padded: 65 gives "1:05".
     */
    fun formatDuration(second: Long): String {
        val min = second / 60
        val sec = second % 60
        Mloger.d("[formatDuration] $min $sec")
        return "$min:${if (sec < 10) "0$sec" else sec}"
    }

    fun formatDurationWhenRecording(second: Long): String {
        val min = second / 60
        val sec = second % 60
        // Pads both parts: 65 gives "01:05".
        return String.format("%02d:%02d", min, sec)
    }
}
