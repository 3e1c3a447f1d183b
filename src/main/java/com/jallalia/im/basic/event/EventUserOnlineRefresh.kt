package com.jallalia.im.basic.event

/**
 * Online states were refreshed: id 0 for the whole friends list, otherwise the one friend fetched.
 */
data class EventUserOnlineRefresh(var id: Long = 0)
