/*
 * Carries a database id, chat id and conversation type together as one mutable value.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventMsgOutTime(var dbId: Long, var chatId: Long, var type: IMConversationType)
