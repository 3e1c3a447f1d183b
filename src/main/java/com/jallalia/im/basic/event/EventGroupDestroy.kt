/*
 * Data holder pairing a chat id and conversation type with an integer destroy value.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventGroupDestroy(var chatId: Long, var type: IMConversationType, var destroy: Int)
