/*
 * Call kinds, each paired with a string code held in type.
 */
package com.jallalia.rtc.core.status

/**
 * Rtc 类型
 */
enum class RTCType(val type: String) {
    VOICE("0"),
    VIDEO("1"),
    VOICE_GROUP("2"),
    VIDEO_GROUP("3"),
    NONE("-1")
}
