package com.jallalia.im.basic.event

/**
 * Wraps a single reassignable Long date value in a data class.
 */
data class EventPushOfflineToCustomerChat(var date: Long)
