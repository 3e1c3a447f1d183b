/*
 * Carries only a database row id, so equal instances share that id.
 */
package com.jallalia.im.basic.event

data class EventChatItemChanged(val dbId: Long)
