/*
 * Mutable data holder pairing a chatId and an IMConversationType with an Int destroy value.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventSingleDestroy(var chatId: Long, var type: IMConversationType, var destroy: Int)
