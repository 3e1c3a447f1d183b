/*
 * Declares a voice recorder contract for starting with an optional timer callback, stopping, and
 * querying state, file path and interval; the extensions expose the getters as properties.
 */
package com.jallalia.module.im.utils

interface IRecorder {
    fun getFilePath():String?

    fun getRecorderListener(): RecorderListener?

    /**录音状态*/
    fun isRecorderStatus():Boolean

    fun getTimeInterval(): Long

    /**是否正在录音*/
    fun isRecordding():Boolean

    /**
     * onTimerCallback is nullable, so recording can start without timer updates.
     */
    fun startRecording(onTimerCallback: OnTimerCallback?)

    fun stopRecording()

    fun setRecorderListener( listener: RecorderListener?)
}

/** Property forms of the recorder's getters. */
val IRecorder.filePath: String?
    get() = getFilePath()

val IRecorder.timeInterval: Long
    get() = getTimeInterval()

val IRecorder.isRecorderStatus: Boolean
    get() = isRecorderStatus()
