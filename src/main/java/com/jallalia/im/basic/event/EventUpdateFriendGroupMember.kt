/*
 * Immutable data holder for a friend group's id, name and memberCount.
 */
package com.jallalia.im.basic.event

data class EventUpdateFriendGroupMember(val friendGroupId: Long, val friendGroupName: String, val memberCount: Int)
