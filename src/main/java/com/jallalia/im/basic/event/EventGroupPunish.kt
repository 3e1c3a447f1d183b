/*
 * Pairs a group id with a message time; both default to 0.
 */
package com.jallalia.im.basic.event

data class EventGroupPunish(
    var groupId: Long = 0,
    var msgTime: Long = 0
)
