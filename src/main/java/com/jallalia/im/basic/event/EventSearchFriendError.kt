/*
 * Immutable data holder for a search error: a nullable seq, an Int code and message text.
 */
package com.jallalia.im.basic.event

data class EventSearchFriendError(val seq: Long?, val code: Int, val msg: String)
