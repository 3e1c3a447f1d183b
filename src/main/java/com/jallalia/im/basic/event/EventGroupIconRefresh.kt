/*
 * Data holder for a group icon string and a nullable group id that defaults to zero.
 */
package com.jallalia.im.basic.event

data class EventGroupIconRefresh(var groupId: Long? = 0, var groupIcon: String)
