package com.jallalia.rtc.core.status

/**
 * Two-state switch for a call feature; RtcFutureStatus treats only ENABLED as on.
 */
enum class FeatureStatus {
    ENABLED,//可用
    DISABLED//不可用
}
