/*
 * A floating voice-call badge that shows the live call state and stays in step with the RTC chat
 * and its timer. onCreate registers it as a listener on the chat and timer manager taken from
 * RtcStarer, and onViewCreated binds the views and paints the current status. Status changes and
 * timer ticks then rewrite the text through mLaunch(mMain). Ended states swap the icon and finish
 * after 1.5 seconds. onDestroy unregisters both listeners, and a tap reopens the full voice chat
 * and closes the badge.
 */
package com.jallalia.module.rtcui.widget.remotecall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.AbsDokitView
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.delay

class FloatVoiceCallView : BaseFloatView(), IRtcStatusListener, IRtcTimerListener {

    private var mFloatBg: QMUIFrameLayout? = null

    var mTvStatusView: TextView? = null
    private var mImgCall: ImageView? = null

    private var mRtcChat: AbstractRtcChat? = null
    private var mRtcTimerManager: RtcTimerManager? = null

    /**
     * The layout is inflated with a null parent, so its root layout attributes are not resolved
     * against any container here.
     */
    override fun onCreateView(context: Context, rootView: FrameLayout): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.rtc_ui_float_voice, null)
    }

    override fun onViewCreated(rootView: FrameLayout) {
        mTvStatusView = rootView.findViewById(R.id.tvVoiceCallStatus)
        mImgCall = rootView.findViewById(R.id.imgCall)
        mFloatBg = rootView.findViewById(R.id.floatBg)

        // The click does something only while a context exists: it opens the full voice chat
        // screen through RtcStarer, then finishes this float.
        rootView.setOnClickListener {
            this.context?.let {
                RtcStarer.goRtcVoiceChatWithCheckScreenPwd()
                this.finish()
            }
        }
        // Paints whatever state is already current, so the badge shows a status without waiting
        // for the next change.
        RtcStarer.getChatStatus()?.curStatus?.let { refreshUIByStatus(it) }
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        mRtcChat = RtcStarer.getRtcChat()
        mRtcTimerManager = RtcStarer.getRtcTimerManager()
        mRtcChat?.addRtcStatusListener(this)
        mRtcTimerManager?.addListener(this)
        screenWidth = DensityUtil.getScreenWidth(context)
    }

    /**
     * When any other dokit view is added, this badge detaches itself and asks RtcFloatManager to
     * show the call float again. The identity check keeps it from reacting to its own addition.
     */
    override fun onDokitViewAdd(dokitView: AbsDokitView) {
        if (dokitView === this ) return
        DokitViewManager.getInstance().detach(this)
        RtcFloatManager.showCallFloat()
    }

    override fun getFloat(): View? {
        return mFloatBg
    }

    private fun showStatus(status: String) {
        mLaunch(mMain) {
            mTvStatusView?.text = status
        }
    }

    override fun onStateChanged(status: RtcStatus) {
        refreshUIByStatus(status)
    }

    private fun refreshUIByStatus(status: RtcStatus) {
        when (status) {
            // The caller sees the waiting-answer text and the callee sees the to-be-answered text.
            // Text is skipped only when the chat status reports RTCType.NONE; a null chat status
            // still shows it.
            RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING, RtcStatus.CALLEE_RINGING, RtcStatus.RTC_IN_ROOM -> {
                if (RtcStarer.getChatStatus()?.rtcType != RTCType.NONE) {
                    if (RtcStarer.isCaller()) {
                        showStatus(StringUtils.getString(R.string.rtc_ui_waiting_answer))
                    } else {
                        showStatus(StringUtils.getString(R.string.rtc_ui_to_be_answered))
                    }
                }
            }
            RtcStatus.CALLEE_BUSY, RtcStatus.CALLEE_REFUSED, RtcStatus.RTC_CANCELED, RtcStatus.RTC_END, -> {
                // Show the ended state briefly, then close the float
                mLaunch(mMain) {
                    mImgCall?.setImageResource(R.drawable.rtc_ui_ic_float_voice_end)
                    showStatus(StringUtils.getString(R.string.rtc_ui_call_ended))
                    delay(1500)
                    finish()
                }
            }
            RtcStatus.RTC_CONNECTED -> {
                // On connect, shows the elapsed time from currentTimer at once instead of waiting
                // for the next timer tick.
                mRtcTimerManager?.let { onRtcChat(it.currentTimer) }
            }
            else -> {
            }
        }
    }

    override fun onRtcChat(time: Long) {
        mLaunch(mMain) {
            Mloger.d("onRtcChat $time")
            val timeByDate = TimeUtils.getTimeByDate(time)
            mTvStatusView?.text = timeByDate
        }
    }

    /**
     * Countdown ticks leave the badge text unchanged.
     */
    override fun onWaitTimerCountDown(time: Long) {
    }

    override fun onConnectingCountDown(time: Long) {
    }

    override fun onDestroy() {
        // Listeners are removed first so no later status or timer event reaches this view. The
        // view fields are then nulled, so any queued update that uses ?. does nothing.
        mRtcTimerManager?.removeListener(this)
        mRtcChat?.removeRtcStatusListener(this)
        mRtcTimerManager = null
        mRtcChat = null
        super.onDestroy()
        mTvStatusView = null
        mImgCall = null
    }

}
