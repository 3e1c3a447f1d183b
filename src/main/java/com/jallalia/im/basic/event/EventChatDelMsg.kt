/*
 * Immutable triple of chat id, message id and integer type.
 */
package com.jallalia.im.basic.event

data class EventChatDelMsg(val chatId: Long, val msgId: Long, val type: Int)
