/*
 * Room status listener that can also be told when the speakerphone state changes.
 */
package com.jallalia.module.gvoice

import com.jallalia.rtc.core.IRoomStatusListener

interface IGVoiceNotifyCallback : IRoomStatusListener {

    fun onRestoreSpeakerphoneCallback(enable: Boolean)
}
