/*
 * Maps call status codes to localized message text. The codes are mutable Int properties that
 * getRtcMsgByStatus compares by value. It picks a string resource from the status and the isSelf
 * flag, then resolves that resource through StringUtils.
 */
package com.jallalia.module.rtcui.constants

import com.blankj.utilcode.util.StringUtils
import com.jallalia.module.rtcui.R

object RtcMsgCons {

    /**
     * rtcEvent 消息状态
     */
    var RTC_CALLER_INVITE = 0
    /**
     * These are var properties, so reassigning one elsewhere changes which branch
     * getRtcMsgByStatus matches.
     */
    var RTC_CALLEE_RING_STATUS = 1
    var RTC_CALLEE_ACCEPT = 2
    var RTC_JOINED_ROOM = 3
    var RTC_END_AFTER_CONNECTED = 100
    var RTC_FAILED = 101
    var RTC_CANCEL = 102
    var RTC_REFUSE = 103
    var RTC_CALLEE_BUSY = 104
    var RTC_INVITE_TIMEOUT = 105
    var RTC_NOT_SUPPORT_VERSION = 106
    var RTC_INTERRUPTED_BY_ERROR = 107

    /**
     * 通过状态获取音视频消息内容
     */
    fun getRtcMsgByStatus(status: Int, isSelf: Boolean): String {
        // Branches are checked from top to bottom. A status not listed here, such as
        // RTC_CALLER_INVITE (0) or RTC_FAILED (101), falls through to the generic voice-call
        // string. A null from StringUtils becomes an empty string.
        return StringUtils.getString(when {
            status == RTC_INVITE_TIMEOUT -> {
                if (isSelf) {
                    R.string.rtc_ui_callee_no_response
                } else {
                    R.string.rtc_ui_callee_has_canceled
                }
            }
            status == RTC_CANCEL -> {
                if (isSelf) {
                    R.string.rtc_ui_canceled
                } else {
                    R.string.rtc_ui_callee_has_canceled
                }
            }
            // A call that ends after connecting gets the same duration text whatever the value of
            // isSelf.
            status == RTC_END_AFTER_CONNECTED -> {
                R.string.rtc_ui_call_duration
            }
            status == RTC_INTERRUPTED_BY_ERROR -> {
                R.string.rtc_ui_connect_time_out
            }
            status == RTC_REFUSE -> {
                if (isSelf) {
                    R.string.rtc_ui_callee_rejected
                } else {
                    R.string.rtc_ui_rejected
                }
            }
            status == RTC_CALLEE_BUSY -> {
                if (isSelf) {
                    R.string.rtc_ui_callee_is_busy_for_caller
                } else {
                    R.string.rtc_ui_busy_missed_hint
                }
            }
            else -> {
                R.string.rtc_ui_voice_call
            }
        }) ?: ""
    }
}
