/*
 * Runs a floating video-call window that shows the remote video in a small frame and a status
 * caption while the full call screen is not showing. onCreate takes the shared chat from
 * RtcStarer, registers this view for status changes and sets the window size. onViewCreated then
 * gives that chat the video container, makes a tap reopen the call screen, and replays the current
 * status. Each status change goes to refreshUIByStatus, which rewrites the caption and closes the
 * window a moment after the call ends. onDestroy unregisters the listener and drops the view and
 * chat references.
 */
package com.jallalia.module.rtcui.widget.remotecall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.string
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The three timer callbacks are empty, so only status changes reach the UI.
 */
class FloatVideoCallView : BaseFloatView(), IRtcStatusListener, IRtcTimerListener {
    
    /**
     * Holds the root view and is cleared in onDestroy, so every lookup through it uses a safe
     * call.
     */
    var mFloatView: FrameLayout? = null
    /**
     * Set in onCreate from 160 dp by 90 dp.
     */
    var mViewHeight = 0
    var mViewWidth = 0
    private var mRtcChat: AbstractRtcChat? = null
    
    override fun onCreateView(context: Context, rootView: FrameLayout): View {
        return LayoutInflater.from(context).inflate(R.layout.rtc_ui_float_video, null)
    }
    
    override fun onViewCreated(rootView: FrameLayout) {
        super.onViewCreated(rootView)
        mFloatView = rootView
        // The video container is attached only if onCreate has already stored the chat; otherwise
        // the frame shows no video.
        mRtcChat?.apply {
            val qfl = rootView.findViewById<TXCloudVideoView>(R.id.qfl_float)
            this.setFloatVideoContainer(qfl)
        }
        rootView.let {
            it.setOnClickListener {
                // A tap does nothing once the call has ended, been refused or timed out, so a dead
                // call is not reopened.
                if (RtcStarer.curStatus != RtcStatus.RTC_END &&
                    RtcStarer.curStatus != RtcStatus.CALLEE_REFUSED &&
                    RtcStarer.curStatus != RtcStatus.CALLER_INVITE_TIMEOUT) {
                    showVideoCallActivity()
                }
            }

            // Hide the float icon after a few seconds
            it.findViewById<ImageView>(R.id.iv_float).postDelayed({
                // The icon is looked up again inside the delayed action, so the call does nothing
                // if it is no longer found.
                rootView.findViewById<ImageView>(R.id.iv_float)?.gone()
            }, 5000)

            // Replays a status that may have arrived before this view existed, so the caption
            // matches the call in progress. RTC_CONNECTED is skipped here.
            RtcStarer.chatStatus?.let { impl ->
                impl.curStatus?.let { status ->
                    if (status != RtcStatus.RTC_CONNECTED) {
                        refreshUIByStatus(status)
                    }
                }
            }
        }
    }
    
    override fun onCreate(context: Context) {
        super.onCreate(context)
        mRtcChat = RtcStarer.rtcChat
        mRtcChat?.addRtcStatusListener(this)
        mViewHeight = DensityUtil.dp2px(context, 160)
        mViewWidth = DensityUtil.dp2px(context, 90)
    }
    
    /**
     * Null before the view is created and after onDestroy.
     */
    override fun getFloat(): View? {
        return mFloatView?.findViewById<QMUIFrameLayout>(R.id.floatBg)
    }
    
    fun showStatus(status: String) {
        mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.let {
            it.text = status
        }
    }
    
    /**
     * The float window closes as soon as the call screen is opened.
     */
    fun showVideoCallActivity() {
        RtcStarer.goRtcVoiceChatWithCheckScreenPwd()
        finish()
    }
    
    override fun onStateChanged(status: RtcStatus) {
        refreshUIByStatus(status)
    }

    override fun onRtcChat(time: Long) {
        
    }

    override fun onWaitTimerCountDown(time: Long) {
    }
    
    override fun onConnectingCountDown(time: Long) {
    }

    private fun refreshUIByStatus(status: RtcStatus) {
        Mloger.d("-----------------$status")
        when (status) {
            RtcStatus.CALLER_SEND_INVITE,
            RtcStatus.CALLER_WAITING,
            RtcStatus.CALLEE_RINGING,
            RtcStatus.RTC_IN_ROOM -> {
                // The caption is set only when the chat has a call type other than NONE.
                if (RtcStarer.chatStatus?.rtcType != RTCType.NONE) {
                    if (RtcStarer.isCaller()) {
                        showStatus(StringUtils.getString(R.string.rtc_ui_waiting_answer))
                    } else {
                        showStatus(StringUtils.getString(R.string.rtc_ui_to_be_answered))
                    }
                    mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.visible()
                }
            }
            
            RtcStatus.CALLEE_REFUSED,
            RtcStatus.RTC_CANCELED,
            RtcStatus.RTC_END,
            RtcStatus.CALLEE_BUSY -> {
                // Show the ended state briefly, then close the float window
                mLaunch(mMain) {
                    mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.visible()
                    showStatus(StringUtils.getString(R.string.rtc_ui_call_ended))
                    mDelay(1500)
                    finish()
                }
                
            }
            
            RtcStatus.RTC_CONNECTED -> {
                showStatus(string(R.string.rtc_ui_connected))

                // The "connected" caption stays for one second and is then hidden.
                mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.postDelayed({
                    mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.gone()
                }, 1000)
            }
            else -> {
            
            }
        }
    }

    override fun onDestroy() {
        mFloatView = null
        // Unregisters before the chat reference is dropped, so status changes stop reaching this
        // window after it closes.
        mRtcChat?.removeRtcStatusListener(this)
        mRtcChat = null
        super.onDestroy()
    }
}
