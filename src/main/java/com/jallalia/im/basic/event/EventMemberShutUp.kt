package com.jallalia.im.basic.event

/**
 * 事件禁言
 */
data class EventMemberShutUp(var groupId: Long? = 0, var senderId: Long? = 0,
                             var isShutUp: Boolean = false)
