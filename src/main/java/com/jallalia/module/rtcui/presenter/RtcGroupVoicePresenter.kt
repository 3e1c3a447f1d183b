/*
 * Presents a group voice call screen. init copies the call state from RtcStarer, registers itself
 * on the shared RTC chat and timer manager, and then replays the current status. Status changes
 * arrive through onStateChanged and refreshWithStatus, which update hints on the view and call
 * endRtc on terminal states. endRtc detaches the chat and finishes the view on the main scope
 * after a pause. User actions become exported statuses or microphone and speaker toggles, and
 * dispose removes both listeners.
 */
package com.jallalia.module.rtcui.presenter

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.constants.RtcStatusStr
import com.jallalia.module.rtcui.contract.GroupVoiceContract
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

class RtcGroupVoicePresenter : VoiceChatPresenter<GroupVoiceContract.View>(), IRtcStatusListener,
        IRtcTimerListener {

    /**
     * Copied from RtcStarer in init; it decides whether the timeout and refusal hints are shown
     * and whether the 20 wait tick shows a toast.
     */
    private var mIsCaller = false

    private var mRtcChat: AbstractRtcChat? = null
    private var mTimerManger: RtcTimerManager? = null

    private var mChatId = 0L

    /**
     * Call this first. When RtcStarer reports no active call, the view is closed and mRtcChat
     * stays null, so the later chat calls are skipped.
     */
    fun init() {
        if (!RtcStarer.isNowInRtc) {
            mView?.finishRtc()
            return
        }

        mIsCaller = RtcStarer.isCaller
        mChatId = RtcStarer.chatId
        mRtcChat = RtcStarer.rtcChat
        mTimerManger = RtcStarer.rtcTimerManager
        mRtcChat?.init(mView.getContext())
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger?.addListener(this)

        val chatStatus = RtcStarer.chatStatus

        // The two invite states are handed back through exportStatus instead of being rendered
        // here; any other status is rendered directly.
        chatStatus?.curStatus?.let {
            // 防止进入界面之前 RTC 已经接听了
            if (it == RtcStatus.CALLEE_RINGING || it == RtcStatus.CALLER_SEND_INVITE) {
                mRtcChat?.exportStatus(it)
            } else {
                refreshWithStatus(it)
            }
        }
    }

    fun acceptCall() {
        val chatStatus = RtcStarer.chatStatus
        val curStatus = chatStatus?.curStatus
        Mloger.d("acceptCall $curStatus ")
        // Only a ringing callee can accept; in any other state the request is logged and ignored.
        if (curStatus == RtcStatus.CALLEE_RINGING) {
            mRtcChat?.exportStatus(RtcStatus.CALLEE_ACCEPT_INVITE)
        } else {
            Mloger.e("error state $curStatus to accept call")
        }
    }

    fun hangUp() {
        val chatStatus = RtcStarer.chatStatus

        // A connected call is hung up. Before connecting, the caller cancels and the callee
        // refuses. With a null chatStatus nothing is exported.
        chatStatus?.let {
            if (chatStatus.curStatus == RtcStatus.RTC_CONNECTED) {
                mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
            } else {
                if (it.isCaller) {
                    mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                } else {
                    mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)
                }
            }
        }

        // The screen closes whatever the export leads to: 2 seconds here plus endRtc's default 1
        // second, about 3 seconds in all.
        mMain.mLaunch {
            delay(2000)
            endRtc()
        }
    }

    fun switchMute() {
        // When mRtcChat is null, the enable call is skipped but the view still gets the toggled
        // value, false for the microphone.
        val microphoneEnable = isMicrophoneEnable()
        mRtcChat?.enableMicrophone(!microphoneEnable)
        mView.onSwitchMicrophoneResult(!microphoneEnable)
    }

    fun switchSpeakerPhone() {
        val speakerphoneEnable = isSpeakerphoneEnable()
        mRtcChat?.enableSpeakerphone(!speakerphoneEnable)
        mView.onSwitchSpeakerPhoneResult(!speakerphoneEnable)
    }

    /**
     * Only detaches and drops references; the view is not finished here.
     */
    fun dispose() {
        mRtcChat?.removeRtcStatusListener(this)
        mTimerManger?.removeListener(this)
        mRtcChat = null
        mTimerManger = null
    }

    override fun onStateChanged(status: RtcStatus) {
        refreshWithStatus(status)
    }

    private fun refreshWithStatus(status: RtcStatus) {
        Mloger.d("Rtc refreshWithStatus $status")
        mView.refreshUIWithStatus(status)

        // Invite, ringing and connecting states only change the hint. Busy, timeout and refusal
        // show a hint and then close. Cancel and end close directly. Any other status is only
        // logged.
        when (status) {
            RtcStatus.CALLER_SEND_INVITE -> {
                mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_dialing))
            }
            RtcStatus.CALLER_WAITING -> {
                mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_waiting_callee_answer))
            }

            RtcStatus.CALLEE_RINGING -> {
                mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_invite_you_voice_call))
            }
            RtcStatus.RTC_CONNECTING -> {
                mView.showStatusHint(RtcStatusStr.EMPTY)
            }

            RtcStatus.RTC_CONNECTED -> {
                mView.showStatusHint(RtcStatusStr.EMPTY)
            }

            RtcStatus.CALLEE_BUSY -> {
                showHintAndKillSelf(StringUtils.getString(R.string.rtc_ui_callee_is_busy))
            }

            RtcStatus.RTC_CANCELED -> {
                endRtc()
            }

            // For the callee the hint is empty, so showHintAndKillSelf skips it and just closes.
            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                val hint = if (mIsCaller) {
                    StringUtils.getString(R.string.rtc_ui_callee_not_answer)
                } else {
                    RtcStatusStr.EMPTY
                }
                showHintAndKillSelf(hint)
            }

            RtcStatus.CALLEE_REFUSED -> {
                val hint = if (mIsCaller) {
                    StringUtils.getString(R.string.rtc_ui_callee_is_busy)
                } else {
                    RtcStatusStr.EMPTY
                }
                showHintAndKillSelf(hint)
            }

            RtcStatus.RTC_END -> {
                endRtc()
            }

            else -> GVoiceLog.e("Unknown status $status")
        }
    }

    private fun showHintAndKillSelf(hint: String) {
        if (hint.isNotEmpty()) mView.showStatusHint(hint)
        endRtc()
    }

    /**
     * The delay flag defaults to true and then pauses 1 second before finishRtc. mRtcChat is
     * cleared at once, so the feature queries fall back to their defaults and the later chat
     * actions do nothing.
     */
    private fun endRtc(delay: Boolean = true) {
        // Captured locally so the listener is removed from the chat that was active when endRtc
        // was called.
        val chat = mRtcChat
        mRtcChat = null
        mMain.mLaunch {
            chat?.removeRtcStatusListener(this@RtcGroupVoicePresenter)
            if (delay) delay(1000)
            Mloger.d("endRtc 结束 Activity")
            mView?.finishRtc()
        }
    }

    fun isCaller(): Boolean {
        return mIsCaller;
    }

    fun isMicrophoneEnable(): Boolean {
        // With no chat or no feature status, the microphone reads as enabled and the speakerphone
        // as disabled.
        return mRtcChat?.getRtcFeatureStatus()?.isMicrophoneEnable() ?: true
    }

    fun isSpeakerphoneEnable(): Boolean {
        return mRtcChat?.getRtcFeatureStatus()?.isSpeakerphoneEnable() ?: false
    }

    override fun onWaitTimerCountDown(time: Long) {
        // Only the tick reporting exactly 20 shows the toast, and only for the caller.
        if (time == 20L && mIsCaller) {
            RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_callee_phone_may_not_be_around))
        }
    }

    override fun onConnectingCountDown(time: Long) {

    }

    override fun onRtcChat(time: Long) {
        // The timer value is formatted by TimeUtils.getTimeByDate before it is shown.
        val timeByDate = TimeUtils.getTimeByDate(time);
        mView?.showTime(timeByDate)
    }

}
