/*
 * Data holder for an unread count, which is zero when none is given.
 */
package com.jallalia.im.basic.event

data class EventGetOfflineRes(var unReadNum: Int = 0)
