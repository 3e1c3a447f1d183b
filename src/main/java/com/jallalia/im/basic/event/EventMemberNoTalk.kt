package com.jallalia.im.basic.event

/**
 * The current user was muted in a group (or the mute was lifted): from beginTime for time, set by
 * the manager named operator.
 */
data class EventMemberNoTalk(
    var isOpen: Boolean,
    var beginTime: Long,
    var time: Long,
    var groupId: Long,
    var userId: Long,
    var operator: String
)
