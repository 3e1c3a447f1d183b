/*
 * Runs a voice-recording panel. startSendVoice creates a new recorder, registers this fragment as
 * its listener, stops audio playback, keeps the screen on and starts recording with a per-second
 * timer callback. The callback updates the elapsed-time display, shows a countdown from 170
 * seconds and ends recording at 180. endSendVoice can be reached from the complete button, the
 * time limit or setCancel; it resets the views, clears the screen-on flag, stops the recorder and
 * reports to the IAction as cancelled, too short or complete. mRecorder is lateinit, so
 * startSendVoice must run before setCancel, endSendVoice or errorRecord.
 */
package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.IRecorder
import com.jallalia.module.im.utils.isRecorderStatus
import com.jallalia.module.im.utils.OnTimerCallback
import com.jallalia.module.im.utils.RecorderListener
import com.jallalia.module.im.utils.RecorderUtil
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.chat.IAction
import com.jallalia.module.im.widget.chat.IChatRecordView
import com.jallalia.module.im.widget.chat.PlayWaveView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils

import org.jetbrains.anko.textColor

class VoiceRecordFragment : BaseFragment(), IChatRecordView, RecorderListener {

    /**
     * Set to true by setTimerText once the countdown is shown. It is reset to false at each start.
     */
    private var isTimer = false
    private lateinit var mRecorder: IRecorder
    /**
     * Set to true only when setCancel stops an active recording. endSendVoice reads it to delete
     * the file instead of sending it, and startSendVoice resets it.
     */
    private var isCancel = false

    private var mAction: IAction? = null

    fun isCancel(): Boolean {
        return isCancel
    }

    override fun getContentViewId(): Int = R.layout.fragment_voice_record

    override fun initEventAndData() {
    }

    override fun onStopRecord() {

    }

    override fun getSendVoiceStatus(status: Boolean) {

    }

    /**
     * Tears down the views, screen flag and recorder the same way endSendVoice does. It skips the
     * result checks and always reports cancelRecord after a long error toast.
     */
    override fun errorRecord() {
        mLaunch(mMain) {
            ToastUtil.showLong(getString(R.string.im_record_abnormal_desc))
            releaseView()
            mActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            mRecorder.stopRecording()
            mAction?.cancelRecord()
        }
    }

    override fun onVoiceChange(db: Int) {
    }

    override fun startSendVoice(isLong: Boolean, isWhisper: Boolean) {
        view?.findViewById<PlayWaveView>(R.id.pv_l)?.start()
        view?.findViewById<PlayWaveView>(R.id.pv_r)?.start()
        view?.findViewById<TextView>(R.id.tv_complete)?.isEnabled = true
        // A new recorder is created on every start, so the previous recorder's file and timing are
        // no longer reachable from this fragment.
        mRecorder = RecorderUtil()
        // 设置监听
        if (mRecorder.getRecorderListener() == null) {
            mRecorder.setRecorderListener(this)
        }

        // 停止播放
        AppAudioPlayer.getInstance().stop()
        // 设置屏幕常亮
        (context as Activity?)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isTimer = false
        isCancel = false
        // 开始录音
        mRecorder.startRecording(object : OnTimerCallback {
            override fun call(time: Long) {
                updateRecordTime(time)
                // 距离录音结束10秒显示文案
                if (170 <= time && time < 181) {
                    setTimerText(180 - time)
                }
                // 限制语音时长为3分钟
                if (time >= 180) {
                    // Ends the recording once the limit is reached. On the 180 tick the countdown
                    // above has already been set to 0.
                    endSendVoice()
                }
            }
        })
    }

    /**
     * 设置取消录音
     */
    fun setCancel() {
        // Acts only while recording, so tapping close after recording has stopped does not run
        // endSendVoice a second time.
        if (mRecorder.isRecordding()) {
            isCancel = true
            endSendVoice()
        }
    }

    /**
     * 设置语音时长显示界面,参数：秒
     */
    fun updateRecordTime(time: Long) {
        // Odd seconds show the recording indicator and even seconds hide it, so it blinks once per
        // second.
        val isSeconds = time % 2 == 1L
        if (isSeconds) {
            view?.findViewById<View>(R.id.view_recording)?.visible()
        } else {
            view?.findViewById<View>(R.id.view_recording)?.invisible()
        }
        val miao = time % 60
        val minute = time / 60
        // Seconds are zero-padded to two digits. For example, 125 gives minute 2 and miao 5, which
        // shows as "2:05".
        view?.findViewById<TextView>(R.id.tv_time)?.text = "$minute:${if (miao < 10) "0$miao" else "$miao"}"
    }

    /**
     * 设置语音定时器显示,参数：秒
     */
    fun setTimerText(time: Long) {
        isTimer = true
        if (!isCancel) {
            view?.findViewById<TextView>(R.id.tv_timer)?.text = getString(R.string.im_record_time_left, "$time")
            // The visibility check is true only on the first countdown tick, so the elapsed time
            // turns red once. releaseView restores the gray color.
            if (view?.findViewById<TextView>(R.id.tv_timer)?.visibility == View.GONE) {
                view?.findViewById<TextView>(R.id.tv_timer)?.visible()
                view?.findViewById<TextView>(R.id.tv_time)?.textColor = ContextCompat.getColor(mActivity, R.color.red_ff4f4f)
            }
        }
    }

    /**
     * Sets the fragment's root view to half the screen height, then starts the two wave
     * animations.
     */
    override fun initUI() {
        // 需要设置view的高度为屏幕的1/2
        view?.layoutParams?.height = DensityUtil.getScreenHeight(mActivity) / 2
        // 启动动画
        view?.findViewById<PlayWaveView>(R.id.pv_l)?.start()
        view?.findViewById<PlayWaveView>(R.id.pv_r)?.start()
    }

    override fun initViewClick() {
        view!!.findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            UMengUtils.onEventChatVoiceRecordEnd()
            endSendVoice()
        }
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            UMengUtils.onEventChatVoiceRecordClose(0)
            setCancel()
        }
    }

    /**
     * 设置触发事件
     */
    fun setOnAction(action: IAction) {
        mAction = action
    }

    /**
     * Undoes the recording visuals: it disables the complete button, turns the time text gray,
     * stops both waves and hides the countdown.
     */
    private fun releaseView() {
        view?.findViewById<TextView>(R.id.tv_complete)?.isEnabled = false
        view?.findViewById<TextView>(R.id.tv_time)?.textColor = ContextCompat.getColor(mActivity, R.color.gray_a1)
        view?.findViewById<PlayWaveView>(R.id.pv_l)?.stop()
        view?.findViewById<PlayWaveView>(R.id.pv_r)?.stop()
        if (view?.findViewById<TextView>(R.id.tv_timer)?.visibility == View.VISIBLE) {
            view?.findViewById<TextView>(R.id.tv_timer)?.gone()
        }
    }

    override fun endSendVoice() {
        releaseView()
        mActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mRecorder.stopRecording()
        // If the recorder status check is false, only a failure toast is shown. No IAction
        // callback runs and no file is deleted.
        if (!mRecorder.isRecorderStatus()) {
            ToastUtil.showShort(R.string.chat_audio_fail)
        } else {
            if (isCancel()) {
                // 取消录音，删除录音文件
                val temp = mActivity.getString(R.string.cancel_send_voice)
                ToastUtil.showShort(temp)
                LogUtil.d("File: ${SDCacheHelper.getInstance().getVoicePath()}/${mRecorder.getFilePath()}")
                // The full path is the cache voice directory, a "/", and the recorder's file path.
                // The other branches build the same path.
                FileUtils.deleteFile(SDCacheHelper.getInstance().getVoicePath() + "/" + mRecorder.getFilePath())
                mAction?.cancelRecord()
            } else if (mRecorder.getTimeInterval() < 1) {
                // 小于1秒提示说话时间太短
                LogUtil.e("---------------------------------说话时间太短")
                // Recordings shorter than one second are deleted and reported through action()
                // rather than cancelRecord.
                val temp = getString(R.string.chat_up_time)
                ToastUtil.showLong(temp)
                FileUtils.deleteFile(SDCacheHelper.getInstance().getVoicePath() + "/" + mRecorder.getFilePath())
                mAction?.action()
            } else if (FileUtils.getFileLength(SDCacheHelper.getInstance().getVoicePath() + "/" + mRecorder.getFilePath()) <= 0) {
                // A file length of zero or less is reported as an error and shown as a failure
                // toast. No IAction callback runs, and the file is left in place.
                UMengUtils.reportError("录音异常---${SDCacheHelper.getInstance().getVoicePath() + "/" + mRecorder.getFilePath()}")
                // 直接是提示录音有问题
                ToastUtil.showShort(R.string.chat_audio_fail)
            } else {
                // Hands the recorded duration, the full file path and an empty third argument to
                // the IAction.
                mAction?.complete(mRecorder.getTimeInterval(), SDCacheHelper.getInstance().getVoicePath() + "/" + mRecorder.getFilePath(), "")
            }
        }
    }

}
