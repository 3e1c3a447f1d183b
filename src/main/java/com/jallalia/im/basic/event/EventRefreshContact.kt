/*
 * Wraps one friend id; data class equality compares only that id.
 */
package com.jallalia.im.basic.event

data class EventRefreshContact(val friendId: Long)
