/*
 * Gives a screen or view a default way to start and stop a voice recording, and acts as both the
 * recorder's listener and its timer callback. init builds a RecorderUtil, stops any playback,
 * keeps the screen on, starts recording and only then stores the recorder in mRecorder.
 * stopRecording undoes those steps and judges the recording by checking its output file under the
 * voice cache path. init has to run before stopRecording; otherwise mRecorder is null and the call
 * always reports an error.
 */
package com.jallalia.module.im.widget.chat.chatinput.fragment

import android.app.Activity
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.IRecorder
import com.jallalia.module.im.utils.isRecorderStatus
import com.jallalia.module.im.utils.filePath
import com.jallalia.module.im.utils.OnTimerCallback
import com.jallalia.module.im.utils.RecorderListener
import com.jallalia.module.im.utils.RecorderUtil
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioMgr
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil

interface CommonRecorder : RecorderListener, OnTimerCallback {

    var mRecorder: IRecorder?

    val MAX_RECORD_TIME: Int
        get() = 3 * 60

    /**
     * 初始化录音器
     * @param activity Activity
     */
    fun init(activity: Activity) {
        val recorder = RecorderUtil()
        recorder.setRecorderListener(this)
        // Shared-player audio is stopped before recording starts, so playback and recording do not
        // overlap.
        AppAudioPlayer.getInstance().stop()
        activity.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        recorder.startRecording(this)
        // The recorder is stored only after startRecording returns, so during that call mRecorder
        // still holds the previous value.
        mRecorder = recorder
    }

    /**
     * 停止录音
     */
    fun stopRecording(activity: Activity, isShowToast: Boolean = true, forceDelete: Boolean = false): Boolean {
        activity.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        AudioMgr.getInstance().abondonAudioFocus()
        mRecorder?.stopRecording()
        var isError = false
        // The recording counts as an error if there is no recorder, isRecorderStatus is false, or
        // the file voicePath + "/" + filePath has length 0 or less; an empty file therefore counts
        // as a failure.
        if (mRecorder == null || !mRecorder!!.isRecorderStatus || FileUtils.getFileLength(SDCacheHelper.getInstance().voicePath + "/" + mRecorder!!.filePath) <= 0) {
            isError = true
        }
        // forceDelete deletes the file and shows the toast even after a good recording, but the
        // return value reports only the error check: forceDelete=true on a valid file returns
        // false.
        if (isError || forceDelete) {
            FileUtils.deleteFile(SDCacheHelper.getInstance().voicePath + "/" + mRecorder?.filePath)
            if (isShowToast) ToastUtil.showShort(R.string.chat_audio_fail)
        }
        return isError
    }

    override fun onVoiceChange(db: Int) {

    }

    override fun errorRecord() {

    }

    override fun onStopRecord() {

    }

}
