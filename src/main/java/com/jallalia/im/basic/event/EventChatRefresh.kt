/*
 * Wraps a single mutable database id, and equality compares only that id.
 */
package com.jallalia.im.basic.event

data class EventChatRefresh(
    var dbId: Long
)
