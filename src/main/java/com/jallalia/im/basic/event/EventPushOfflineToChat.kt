package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * Holds a chat id, conversation type and a Long date in one reassignable data class.
 */
data class EventPushOfflineToChat(var chatId: Long, var type: IMConversationType, var date: Long)
