/*
 * Immutable value carrying a single Boolean status, compared by value.
 */
package com.jallalia.lib.bean

data class EventOutLogin(
    val status: Boolean
)
