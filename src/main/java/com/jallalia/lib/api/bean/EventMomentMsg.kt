package com.jallalia.lib.api.bean

/**
 * 朋友圈通知
 *
 * @property userId 用户id（long）
 */
data class EventMomentMsg(
        val userId: Long = 0L
)
