/*
 * Pairs a chat id with an Int time value, both immutable.
 */
package com.jallalia.im.basic.event

data class EventChatTimerClear(
    val chatId: Long,
    val time: Int
)
