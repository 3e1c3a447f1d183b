/*
 * Data holder pairing a friend id and remark with a remark icon that may be omitted.
 */
package com.jallalia.im.basic.event

data class EventFriendsNickRefresh(var friendId: Long, var remark: String, var remarkIcon: String = "")
