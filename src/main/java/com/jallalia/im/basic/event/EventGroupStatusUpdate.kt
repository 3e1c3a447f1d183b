package com.jallalia.im.basic.event

/**
 * A group's status changed, e.g. all members muted or unmuted (see receive.Constant).
 */
data class EventGroupStatusUpdate(var groupId: Long, var status: Int)
