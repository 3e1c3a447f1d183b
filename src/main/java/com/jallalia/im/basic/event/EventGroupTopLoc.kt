/*
 * Carries a group id, a message id and a message time, all required Longs.
 */
package com.jallalia.im.basic.event

data class EventGroupTopLoc(var groupId: Long, var msgId: Long, var msgTime: Long)
