/*
 * Pairs a chat id with a reply that may be null; both fields are reassignable.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.MsgReplyNew

data class EventReplayTop(var chatId: Long, var msgReply: MsgReplyNew?)
