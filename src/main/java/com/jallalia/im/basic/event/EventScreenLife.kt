/*
 * Wraps a single boolean b, which has no default value.
 */
package com.jallalia.im.basic.event

data class EventScreenLife(val b:Boolean)
