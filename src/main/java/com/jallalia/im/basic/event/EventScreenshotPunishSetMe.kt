package com.jallalia.im.basic.event

/**
 * 被设置隐私保护，被惩罚群类型设置成功
 */
data class EventScreenshotPunishSetMe(val senderId: Long, val rP: Int)
