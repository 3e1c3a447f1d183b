/*
 * Immutable value pairing a Long contact id with a path string, compared by value.
 */
package com.jallalia.lib.bean

data class EventContactAvatar(val contactId: Long, val path: String)
