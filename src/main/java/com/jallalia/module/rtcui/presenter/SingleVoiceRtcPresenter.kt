/*
 * Presenter for a one-to-one call screen. init takes the active call's chat engine, timer and
 * status from RtcStarer, registers itself as status and timer listener, and then shows the current
 * status. Later status changes pass through refreshWithStatus, which updates the view's hint. On
 * final statuses it calls endRtc, which detaches from the engine and finishes the screen after a
 * delay on the main coroutine. dispose unregisters both listeners and drops the engine, timer and
 * view.
 */
package com.jallalia.module.rtcui.presenter

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.constants.RtcStatusStr
import com.jallalia.module.rtcui.contract.SingleVoiceContract
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.delay

open class SingleVoiceRtcPresenter : VoiceChatPresenter<SingleVoiceContract.View>(), IRtcStatusListener,
    IRtcTimerListener {

    protected var mRtcChat: AbstractRtcChat?=null
    var isCaller: Boolean = false
        private set
    private var mChatId: Long = 0
    private var mHasHangUp: Boolean = false
    private var mTimerManger: RtcTimerManager?=null

    /**
     * Call this before the other methods. If RtcStarer reports no active call, the screen finishes
     * and no listener is registered.
     */
    fun init() {
        // 获取信息
        if (!RtcStarer.isNowInRtc) {
            mView?.finishRtc()
            return
        }
        isCaller = RtcStarer.isCaller
        mChatId = RtcStarer.getChatId()
        mRtcChat = RtcStarer.getRtcChat()
        mTimerManger = RtcStarer.getRtcTimerManager()

        // The engine starts with the running MainActivity as its context, or with the view's
        // context when that activity isn't found. Class.forName throws if the class isn't on the
        // classpath.
        val cls = Class.forName("com.jallalia.entry.ui.MainActivity")
        val context: Context = AppManager.instance.findActivity(cls) ?:mView.getContext()

        // 启动引擎
        mRtcChat?.init(context)

        // Both listeners are registered before the current status is read, so transitions that
        // come after this point reach onStateChanged.
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger?.addListener(this)
        // 依次判断. null 就不处理了
        val status = RtcStarer.getChatStatus()
        status?.curStatus?.let {
            // 非来电邀请时, 响铃/拨号状态在主线程重新导出
            if (it == RtcStatus.CALLEE_RINGING || it == RtcStatus.CALLER_SEND_INVITE){
                // An incoming invite shows ringing or dialing at once. Otherwise the status is
                // exported again through the engine on the main coroutine. For CALLER_SEND_INVITE
                // the dialing UI and the encrypted-call toast appear first, and the export waits
                // 1000 ms.
                if (RtcStarer.isCallInvite == true) {
                    refreshWithStatus(it)
                } else {
                    mLaunch(mMain) {
                        if (it == RtcStatus.CALLER_SEND_INVITE) {
                            mView?.refreshUIWithStatus(it)
                            val hint = StringUtils.getString(R.string.rtc_ui_call_encrypted_hint)
                            RtcStarer.showToastStatusHint(hint)
                            delay(1000)
                        }
                        mRtcChat?.exportStatus(it)
                    }
                }
            }else{
                refreshWithStatus(it)
            }
        }
    }

    /**
     * Accepting works only from CALLEE_RINGING. Any other status, including a missing one, is only
     * logged.
     */
    fun acceptCall() {
        val curStatus = RtcStarer.getChatStatus()?.curStatus
        when (curStatus) {
            RtcStatus.CALLEE_RINGING -> mRtcChat?.exportStatus(RtcStatus.CALLEE_ACCEPT_INVITE)
            else -> Mloger.e("error state $curStatus to accept call")
        }
    }

    fun hangUp() {
        Mloger.d("mHasHangUp = $mHasHangUp")
        // The flag makes RtcStarer.hangUp run at most once per presenter, even on repeated taps.
        // The 2000 ms delayed endRtc is still scheduled on every call.
        if (!mHasHangUp) {
            mHasHangUp = true

            RtcStarer.hangUp()

        }
        mLaunch(mMain) {
            delay(2 * 1000L)
            endRtc()
        }
    }

    /**
     * The toggle reads the engine's current state. With no engine, isMicrophoneEnable returns
     * true, so the view is told false while nothing is sent.
     */
    fun switchMute() {
        // 切换状态
        val isEnable = isMicrophoneEnable()
        mRtcChat?.enableMicrophone(!isEnable)
        mView.onSwitchMicrophoneResult(!isEnable)
    }

    fun switchCamera() {
        mRtcChat?.switchCamera()
    }

    fun switchSpeakerPhone() {
        // 切换状态
        val isEnable = isSpeakerphoneEnable()
        mRtcChat?.enableSpeakerphone(!isEnable)
        mView.onSwitchSpeakerPhoneResult(!isEnable)
    }

    /**
     * Clearing the view makes the safe calls in any pending coroutine do nothing.
     */
    fun dispose() {
        mRtcChat?.removeRtcStatusListener(this)
        mTimerManger?.removeListener(this)
        mRtcChat = null
        mTimerManger = null
        mView = null
    }

    // 状态改变
    override fun onStateChanged(status: RtcStatus) {
        refreshWithStatus(status)
    }


    override fun onHeadsetStateChanged(status: Boolean) {
        super<IRtcStatusListener>.onHeadsetStateChanged(status)
        mView?.onHeadsetStateChanged(status)
    }

    /**
     * Hints are picked by status. Timeout, busy, cancel, refusal, end and both error statuses all
     * lead to endRtc. Statuses not listed are only logged.
     */
    private fun refreshWithStatus(status: RtcStatus) {
        Mloger.d("Rtc refreshWithStatus $status ${Thread.currentThread().name} ")
        mView?.refreshUIWithStatus(status)
        when (status) {
            RtcStatus.CALLEE_RINGING -> {
                mView.showStatusHint(if (RtcStarer.getCurRtcType() == RTCType.VIDEO)R.string.rtc_ui_video_invite.string() else R.string.rtc_ui_invite_you_voice_call.string())

            }
            RtcStatus.CALLER_SEND_INVITE -> {
                val str = StringUtils.getString(R.string.rtc_ui_dialing)
                mView.showStatusHint(str)
            }
            RtcStatus.CALLER_WAITING -> {
                val str = StringUtils.getString(R.string.rtc_ui_waiting_callee_answer)
                mView.showStatusHint(str)
            }
            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                // On the callee side an empty string is passed, so the screen ends without
                // changing the hint.
                showHintAndKillSelf(if (isCaller) StringUtils.getString(R.string.rtc_ui_callee_not_answer) else RtcStatusStr.EMPTY)
            }

            RtcStatus.RTC_CONNECTING -> {
                mView.showStatusHint(RtcStatusStr.EMPTY)
            }

            RtcStatus.RTC_CONNECTED -> {
                // 连接后, 不显示文字
                mView.showStatusHint(RtcStatusStr.EMPTY)
            }

            RtcStatus.CALLEE_BUSY ->{
                showHintAndKillSelf(StringUtils.getString(R.string.rtc_ui_callee_is_busy))
            }
            // 取消连接中, 退出界面
            RtcStatus.RTC_CANCELED,
            RtcStatus.RTC_ERROR_TRIGGER -> {
                endRtc()
            }

            RtcStatus.CALLEE_REFUSED,
            RtcStatus.RTC_END,
            RtcStatus.ERROR_TRIGGER -> {
                endRtc()
            }

            else -> GVoiceLog.e("Unknown status $status")
        }
    }

    private fun showHintAndKillSelf(hint: String) {
        if (hint.isNotEmpty()) {
            mView.showStatusHint(hint)
        }
        endRtc()
    }

    /**
     * The engine listener is removed at once, so no further status callbacks arrive. The timer
     * listener stays until dispose. The view finishes after 1000 ms unless delay is false.
     */
    private fun endRtc(delay: Boolean = true) {
        mRtcChat?.removeRtcStatusListener(this)
        mRtcChat = null
        mLaunch(mMain) {
            if (delay) delay(1000)
            Mloger.d("endRtc 结束 Activity")
            mView?.finishRtc()
        }
    }

    /**
     * With no engine, the microphone counts as on and the speaker as off.
     */
    fun isMicrophoneEnable() = mRtcChat?.getRtcFeatureStatus()?.isMicrophoneEnable() ?: true
    fun isSpeakerphoneEnable() = mRtcChat?.getRtcFeatureStatus()?.isSpeakerphoneEnable() ?: false

    override fun onConnectingCountDown(time: Long) {
    }

    override fun onWaitTimerCountDown(time: Long) {
        // 主叫等待计时到 20 时, 提示对方可能不在手机旁
        if (time == 20L && isCaller) {
            val str = StringUtils.getString(R.string.rtc_ui_callee_phone_may_not_be_around)
            mView.showToastStatusHint(str)
        }
    }

    override fun onRtcChat(time: Long) {
        // The raw timer value is turned into a display string before the view shows it.
        val duration = TimeUtils.getTimeByDate(time)
        mView?.showTime(duration)
    }
}
