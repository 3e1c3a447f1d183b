/*
 * Pairs a chat id with its conversation type, both read-only.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventChatRefreshOffline(
    val chatId: Long,
    val type: IMConversationType
)
