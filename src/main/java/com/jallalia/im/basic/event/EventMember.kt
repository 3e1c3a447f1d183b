package com.jallalia.im.basic.event

/**
 * 群成员退群
 */
data class EventMember(var groupId: Long? = 0, var memberName: String? = "")
