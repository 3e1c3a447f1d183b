/*
 * Callback that IRecorder.startRecording accepts, receiving a single Long time value.
 */
package com.jallalia.module.im.utils

interface OnTimerCallback {
    fun call(time:Long);
}
