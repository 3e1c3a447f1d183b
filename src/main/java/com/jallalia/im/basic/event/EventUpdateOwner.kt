/*
 * Mutable data holder where groupId and ownerId default to 0 and also accept null.
 */
package com.jallalia.im.basic.event

data class EventUpdateOwner(var groupId: Long? = 0, var ownerId: Long? = 0)
