/*
 * Chat id and type may be null; ids holds message ids and may be empty.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventChatDelMsgByIds(val chatId: Long?, val type: IMConversationType?, val ids: List<Long>)
