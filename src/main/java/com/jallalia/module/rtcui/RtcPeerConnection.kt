/*
 * Describes one call session: the chat and room it belongs to, whether it is a group or voice
 * call, and mutable state updated as the call progresses.
 */
package com.jallalia.module.rtcui

import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus

data class RtcPeerConnection(
    val rtcId: String,
    val chatId: Long,
    val room: String,
    val isCaller: Boolean,//是否呼叫别人
    val isGroupRtc: Boolean,
    var isVoiceRtc: Boolean,
    val rtcType: RTCType,
    var curStatus: RtcStatus,//当前通话状态
    var voiceLen: Long = -1L,//通话时长
    var isInRoom: Boolean = false,//自己是否入房间
    var lastStatus: RtcStatus = RtcStatus.UNKNOWN,//上一个通话状态
    var memberIds: MutableList<Long> = mutableListOf(),//群rtc通话成员
    var token: String = "",//连接服务端token
)
