/*
 * Broadcast receiver that stops AppAudioPlayer on an audio-becoming-noisy broadcast or a headset
 * unplug, and ignores other actions and a null intent.
 */
package com.jallalia.module.im.utils.audioplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/**
 * 耳机拔出时停止语音播放，避免声音突然从扬声器放出。
 */
class HeadsetReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val unplugged = when (intent?.action) {
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> true
            // A plug broadcast without a "state" extra reads as 0 and is treated as an unplug.
            Intent.ACTION_HEADSET_PLUG -> intent.getIntExtra("state", 0) == 0
            else -> false
        }
        if (unplugged) {
            AppAudioPlayer.instance.stop()
        }
    }
}
