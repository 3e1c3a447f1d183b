/*
 * Wraps one mutable database id, shaped like EventChatRefresh but a distinct type.
 */
package com.jallalia.im.basic.event

data class EventConversationRefresh(
    var dbId: Long
)
