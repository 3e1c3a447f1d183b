/*
 * Bundles a chat id, conversation type and an ids string, all read-only after construction.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventMsgReadStatusMark( val chatId: Long, val type: IMConversationType, val ids: String)
