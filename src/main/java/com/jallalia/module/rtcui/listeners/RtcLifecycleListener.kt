/*
 * Reacts to the whole app moving between foreground and background during a call. It records the
 * state in RtcFloatManager.isForeground, then restarts or stops ringing. In the foreground it
 * either removes the float or reopens the call screen; in the background it may show the float. A
 * screen wake lock is taken on backgrounding during a real call and is released on every return to
 * the foreground.
 */
package com.jallalia.module.rtcui.listeners

import android.app.Activity
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.app.AppManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ScreenWakeHelper
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.tencent.mars.xlog.Mloger

class RtcLifecycleListener : Utils.OnAppStatusChangedListener {
    override fun onForeground(activity: Activity?) {
        RtcFloatManager.isForeground = true
        Mloger.d("RtcLifecycleListener 切换到前台  是否需要打开 ${RtcStarer.isOpenActivity}")
        startRing()
        //已在对应的通话界面时移除悬浮窗，否则按需重新打开通话界面
        if (RtcStarer.curRtcType.type == RTCType.VOICE.type && AppManager.instance.topActivity() is
                    RtcSingleVoiceActivity || RtcStarer.curRtcType == RTCType.VIDEO &&
                    AppManager.instance.topActivity() is VideoCallActivity
        ) RtcFloatManager.removeCallFloat()
        else if (RtcStarer.isOpenActivity && RtcStarer.rtcMsgListener != null && !RtcStarer.rtcMsgListener!!.isScreenPwd()) {
            // Reached only when the top activity does not match the call type and a reopen is
            // pending. Because && binds tighter than ||, the earlier test reads as voice with
            // RtcSingleVoiceActivity on top, or video with VideoCallActivity on top. The float is
            // removed before goRtcVoiceChat opens the call screen.
            RtcFloatManager.removeCallFloat()
            RtcStarer.goRtcVoiceChat()
        }

        // This runs on every foreground switch, whether or not a lock was taken.
        ScreenWakeHelper.releaseLock()
    }

    override fun onBackground(activity: Activity?) {
        RtcFloatManager.isForeground = false
        Mloger.d("RtcLifecycleListener 切换到后台 ${RtcStarer.curRtcType.type} ${RtcStarer.isInRealRtc}    是否需要打开 ${RtcStarer.isOpenActivity}")
        // Ringing stops on every background switch and only resumes through startRing on return to
        // the foreground.
        RtcStarer.stopRing()
        // Voice is matched by type string and video by enum equality. Screen-password mode or a
        // missing listener suppresses the float here, but not the wake lock below.
        if ((RtcStarer.curRtcType.type == RTCType.VOICE.type || RtcStarer.curRtcType == RTCType
                .VIDEO) && RtcStarer.isInRealRtc && RtcStarer.rtcMsgListener != null && !RtcStarer.rtcMsgListener!!.isScreenPwd()
        ) RtcFloatManager.showCallFloat()
        if (RtcStarer.isInRealRtc) ScreenWakeHelper.wakeLock()
    }

    private fun startRing() {
        // Ringing restarts only for the caller whose invite is still sent or waiting, and never in
        // screen-password mode.
        if (RtcStarer.rtcMsgListener != null && !RtcStarer.rtcMsgListener!!.isScreenPwd() && RtcStarer.isCaller && (RtcStarer.curStatus == RtcStatus.CALLER_SEND_INVITE || RtcStarer.curStatus == RtcStatus.CALLER_WAITING)) {
            RtcStarer.startRing()
        }
    }
}
