/*
 * Holds one call participant's name, avatar, connection status and room presence; only the id is
 * fixed after creation.
 */
package com.jallalia.module.rtcui

import com.jallalia.rtc.core.status.RtcMemberStatus

data class RtcMemberInfo(
    val id: Long,
    var name: String = "",
    var avatarUrl: String = "",
    var rtcStatus: RtcMemberStatus = RtcMemberStatus.CONNECTING,
    var isInRoom: Boolean = false,//是否在房间内
)
