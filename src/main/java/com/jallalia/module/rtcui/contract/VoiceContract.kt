/*
 * Defines the callbacks a voice-call screen implements so that results can be sent back to it.
 * These cover the microphone and speaker toggles, time and status text, headset changes,
 * RtcStatus-driven UI refresh, toast hints and ending the call.
 */
package com.jallalia.module.rtcui.contract

import android.content.Context
import com.jallalia.lib.base.IView
import com.jallalia.rtc.core.status.RtcStatus

interface VoiceContract {
    interface View : IView {
        /**
         * Exposes the view's Android Context to callers that hold only this interface.
         */
        fun getContext(): Context

        /**
         * 切换麦克风返回结果
         */
        fun onSwitchMicrophoneResult(enable: Boolean)

        /**
         * 切换外放返回结果
         */
        fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean)

        /**
         * 展示通话时间
         */
        fun showTime(time: String?)

        /**
         * 用不同的状态刷新提示文本
         */
        fun showStatusHint(hint: String)

        /**
         * 呼叫超时后结束
         */
        fun finishWithCallTimeOut()

        /**
         * 监听耳机变化
         */
        fun onHeadsetStateChanged(connected: Boolean)

        /**
         * 更新状态
         */
        fun refreshUIWithStatus(curStatus: RtcStatus)

        /**
         * 展示Toast
         */
        fun showToastStatusHint(hint: String)

        /**
         * 结束
         */
        fun finishRtc()
    }
}
