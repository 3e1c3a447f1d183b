/*
 * Wraps one friend id; equality compares only that id.
 */
package com.jallalia.im.basic.event

data class EventRefreshChatLongPopup(val friendId: Long)
