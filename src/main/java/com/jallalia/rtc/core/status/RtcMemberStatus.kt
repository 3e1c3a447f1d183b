/*
 * Connection state of a call member: connecting, connected or disconnected.
 */
package com.jallalia.rtc.core.status

enum class RtcMemberStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
