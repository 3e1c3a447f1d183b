/*
 * Wraps an IntArray of screen location values in a read-only data class.
 */
package com.jallalia.im.basic.event

data class EventPlaceholderLocation(val locationInScreen: IntArray)
