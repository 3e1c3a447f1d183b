/*
 * Immutable value holding one Long sequence id, compared by value.
 */
package com.jallalia.lib.bean

data class EventSendTimeout(
    val sequenceId: Long
)
