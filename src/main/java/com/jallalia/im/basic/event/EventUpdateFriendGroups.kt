/*
 * Immutable holder of a userId and an ArrayList of BeanFriendGroup; the caller's list reference is
 * stored as passed.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.BeanFriendGroup

data class EventUpdateFriendGroups(val userId: Long, val list: ArrayList<BeanFriendGroup>)
