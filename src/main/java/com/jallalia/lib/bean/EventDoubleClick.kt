/*
 * Immutable value holding a single Boolean status; data class gives value-based equals and
 * hashCode.
 */
package com.jallalia.lib.bean

data class EventDoubleClick(val status: Boolean)
