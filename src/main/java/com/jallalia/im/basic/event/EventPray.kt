package com.jallalia.im.basic.event

/**
 * Pairs a group id with a string in an immutable data class.
 */
data class EventPray(val groupId: Long, val str: String)
