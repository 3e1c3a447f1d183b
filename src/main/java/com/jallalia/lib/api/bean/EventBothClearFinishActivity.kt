/*
 * Event whose only data is a chat id, a Long.
 */
package com.jallalia.lib.api.bean

data class EventBothClearFinishActivity(val chatId: Long)
