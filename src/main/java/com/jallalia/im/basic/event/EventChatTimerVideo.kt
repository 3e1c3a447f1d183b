/*
 * Holds nullable chat and server ids, and either may be absent.
 */
package com.jallalia.im.basic.event

data class EventChatTimerVideo(
    val chatId: Long?,
    val serverId: Long?
)
