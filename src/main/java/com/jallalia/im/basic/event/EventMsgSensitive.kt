/*
 * Holds a reassignable database id, chat id and conversation type as one value object.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventMsgSensitive(var dbId: Long, var chatId: Long, var type: IMConversationType)
