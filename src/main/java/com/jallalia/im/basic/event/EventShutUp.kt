/*
 * Mutable data holder where both ids default to 0 but may be set to null, and isShutUp defaults to
 * false.
 */
package com.jallalia.im.basic.event

data class EventShutUp(var groupId: Long? = 0, var senderId: Long? = 0, var isShutUp: Boolean = false)
