/*
 * Pairs a chat id with a time value, both stored as Long.
 */
package com.jallalia.im.basic.event

data class EventScreenshotDeleteMessage(val chatId: Long, val time: Long)
