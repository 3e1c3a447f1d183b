/*
 * Callback contract for an audio recorder: level changes, normal stop, and failure.
 */
package com.jallalia.module.im.utils

interface RecorderListener {
    fun onVoiceChange(db:Int)

    fun onStopRecord()

    fun errorRecord()
}
