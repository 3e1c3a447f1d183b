/*
 * Immutable data holder carrying only a Long messageId.
 */
package com.jallalia.im.basic.event

data class EventWithdrawMerge(val messageId: Long)
