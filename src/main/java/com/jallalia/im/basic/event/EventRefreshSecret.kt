/*
 * Wraps one friend id, compared field by field as a data class.
 */
package com.jallalia.im.basic.event

data class EventRefreshSecret(val friendId: Long)
