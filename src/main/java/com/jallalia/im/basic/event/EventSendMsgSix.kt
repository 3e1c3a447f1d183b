/*
 * Mutable data holder grouping three Long values: chatId, serVerId and date.
 */
package com.jallalia.im.basic.event

data class EventSendMsgSix(var chatId: Long, var serVerId: Long, var date: Long)
