/*
 * Shows the chat voice-recording overlay, runs a RecorderUtil recording and reports its progress
 * through IAction. startSendVoice makes a new recorder, registers this view as its listener, stops
 * audio playback, keeps the screen on and starts recording with a timer callback. endSendVoice
 * stops everything and then ends in one of four ways: failure, cancel (the file is deleted), too
 * short, or complete. isCancel is set as the finger enters or leaves the cancel zone, and isTimer
 * is set once the countdown starts; together they decide the overlay's text and background.
 * startSendVoice must run before endSendVoice or errorRecord, because mRecorder is lateinit.
 */
package com.jallalia.module.im.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.jallalia.lib.extend.gone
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
import com.jallalia.module.im.utils.timeInterval
import com.jallalia.module.im.utils.filePath
import com.jallalia.module.im.utils.OnTimerCallback
import com.jallalia.module.im.utils.RecorderListener
import com.jallalia.module.im.utils.RecorderUtil
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AppAudioPlayerPCM
import com.jallalia.module.im.widget.chat.IChatRecordView
import com.jallalia.utlis.FileUtils
import kotlinx.android.synthetic.main.voice_sending.view.*

class VoiceSendingView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), IChatRecordView, RecorderListener {
    // True from initLongClickRecord until release.
    private var isStart = false

    // Set once the countdown text shows, so setRecordStatus(false) leaves that text in place;
    // reset at each startSendVoice.
    var isTimer = false

    // Time of the last frame change; setVolume uses it to switch frames at most once per 200 ms.
    var downTime: Long = 0

    // True while setRecordStatus reports the cancel state; endSendVoice then deletes the file
    // instead of sending it.
    var isCancel = false
        private set

    // setVolume uses the db value as the frame index here, rather than running the animation.
    val frameAnimation: AnimationDrawable

    private val resList: List<String> = ArrayList()

    // Created fresh in each startSendVoice; reading it before the first call throws
    // UninitializedPropertyAccessException.
    private lateinit var mRecorder: IRecorder

    private var mAction: IAction? = null

    // Transcript text set by setTranslateText, cleared at each start and passed to complete.
    private var transtionTxt: String = ""
    private var isWhisper = false

    init {
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this)
        microphone.setBackgroundResource(R.drawable.animation_voice)
        // This cast throws ClassCastException unless the animation_voice background is an
        // AnimationDrawable.
        frameAnimation = microphone.background as AnimationDrawable
        isInEditMode
    }

    override fun errorRecord() {
        // Launched on mMain, this shows the error, hides the overlay, stops the animation, calls
        // action() and then stops the recorder.
        mLaunch(mMain) {
            ToastUtil.showLong(context.getString(R.string.im_record_abnormal_desc))
            this@VoiceSendingView.gone()
            release()
            mAction?.action()
            mRecorder.stopRecording()
        }
    }

    override fun onVoiceChange(db: Int) {
        setVolume(db)
    }

    override fun startSendVoice(isLongClick: Boolean, isWhisper: Boolean) {
        transtionTxt = ""
        this.isWhisper = isWhisper
        mRecorder = RecorderUtil()
        // The recorder is brand new, so this normally registers this view; an existing listener is
        // left as it is.
        if (mRecorder.getRecorderListener() == null) {
            mRecorder.setRecorderListener(this)
        }
        mAction?.start()
        this.visible()
        // Stops both players so no playback overlaps the recording.
        AppAudioPlayerPCM.getInstance().stop()
        AppAudioPlayer.getInstance().stop()
        if (isLongClick) { // 初始化顶部和取消文字的布局
            initLongClickRecord()
        }

        (context as Activity).window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isTimer = false
        // 长按点击录音
        mRecorder.startRecording(object : OnTimerCallback {
            override fun call(it: Long) {
                updateRecordTime(it)
                if (it in 170..179) {
                    setTimerText((179 - it))
                }
                if (it >= 180) {
                    mAction?.overTime()
                    if (isLongClick) {
                        //停止录音
                        endSendVoice()
                    }
                }
            }

        })
    }

    fun performCancelClick() {
    }

    fun performStopClick() {
    }

    private fun stopRecordVoice() {
        mAction?.action()
    }

    override fun onStopRecord() {

    }


    override fun endSendVoice() {
        (context as Activity).window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 释放
        release()
        mRecorder.stopRecording()
        this.gone()
        mAction?.action()
        // A recorder that is not in a good status counts as failed, so the cancel and length
        // checks are skipped.
        if (!mRecorder.isRecorderStatus) {
            ToastUtil.showShort(R.string.chat_audio_fail)
            return
        }
        if (isCancel) {
            ToastUtil.showLong(context.getString(R.string.cancel_send_voice))
            UMengUtils.onEventChatVoiceLongCancel()
            LogUtil.d("File: ${SDCacheHelper.getInstance().voicePath}/${mRecorder.filePath}")
            FileUtils.deleteFile("${SDCacheHelper.getInstance().voicePath}/${mRecorder.filePath}")
            return
        }

        // A timeInterval below 1 is too short: the overlay briefly reappears with a warning and
        // nothing is sent.
        if (mRecorder.timeInterval < 1) {
            setShortStatus()
            return
        } else {
            val fileLength =
                FileUtils.getFileLength("${SDCacheHelper.getInstance().voicePath}/" + mRecorder.filePath)
            // A length of zero or less means no audio reached the file, so the error is reported
            // and the sending step is skipped.
            if (fileLength <= 0) {
                UMengUtils.reportError("录音异常---${SDCacheHelper.getInstance().voicePath}/" + mRecorder.filePath)
                ToastUtil.showShort(R.string.chat_audio_fail)
                return
            }
        }
        UMengUtils.onEventChatVoiceLongSend()

        // complete gets the duration, the full path (voicePath + "/" + filePath) and the current
        // transcript.
        mAction?.let {
            it.complete(
                mRecorder.timeInterval,
                "${SDCacheHelper.getInstance().voicePath}/" + mRecorder.filePath,
                transtionTxt,
            )
        }
    }


    //长按录音中出现的文本变化
    override fun getSendVoiceStatus(status: Boolean) {
        setRecordStatus(status)
    }

    fun setOnAction(action: IAction) {
        mAction = action
    }

    fun updateRecordTime(time: Long) {

    }


    fun initLongClickRecord() {
        microphone.visibility = View.VISIBLE
        iv_cancel.visibility = View.GONE
        iv_cancel.setImageResource(R.drawable.toast_icon_back)
        isStart = true
        iv_cancel.isEnabled = false
        tv_top.text = context.getString(R.string.chat_up_finger)
    }

    /**
     * 设置长按时出现取消按钮,或是去改变布局的状态
     *
     * @param status
     */
    fun setRecordStatus(status: Boolean) {
        // true means the finger is in the cancel state: the cancel icon and red background show
        // and the microphone is hidden.
        isCancel = status
        iv_cancel.visibility = if (status) View.VISIBLE else View.INVISIBLE
        microphone.visibility = if (status) View.GONE else View.VISIBLE
        if (status) {
            tv_top.text = context.getString(R.string.im_loosen_finger_cancel_send)
            this.setBackgroundResource(R.drawable.rect_tred_8dp)
        } else {
            // Once the countdown has started, its text and background are kept instead of the
            // swipe hint.
            if (!isTimer) {
                tv_top.text = context.getString(R.string.im_finger_slow_cancel_send)
                this.setBackgroundResource(R.drawable.rect_black_4dp)
            }
        }
    }

    fun release() { // 停止音量动画
        frameAnimation.stop()
        isStart = false
    }

    /**
     * 设置录音倒计时时间
     */
    fun setTimerText(time: Long) {
        isTimer = true
        if (!isCancel) {
            tv_top.text = context.getString(R.string.im_you_can_say_second, time.toString())
            tv_top.setBackgroundResource(0)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * 根据音量切换动画帧
     *
     * @param db
     */
    fun setVolume(db: Int) {
        // Example: if downTime is 1000 and now is 1150, the frame stays the same; at 1201 it
        // changes to frame db and downTime becomes 1201.
        if (System.currentTimeMillis() - downTime > 200) {
            downTime = System.currentTimeMillis()
            frameAnimation.selectDrawable(db)
        }
    }

    /**
     * 设置录音时长小于最低录音时间后的提示
     */
    fun setShortStatus() {
        // Runs after endSendVoice has hidden the view, so it shows the view again with a warning
        // icon instead of the microphone.
        iv_cancel.setImageResource(R.drawable.voice_icon_warning)
        iv_cancel.visible()
        microphone.gone()
        tv_top.text = context.getString(R.string.chat_audio_too_short)
        tv_top.setBackgroundResource(0)
        this.visible()
        // Hides the warning again after 600 ms.
        postDelayed(Runnable { this.gone() }, 600L)
    }


    fun setTranslateText(text: String) {
        this.transtionTxt = text
    }


    /**录音状态变化回调*/
    interface IAction {
        fun start() {}

        fun action() {}

        fun complete(duration: Long, filePath: String, txt: String) {}

        fun overTime() {}
    }

}
