/*
 * Carries a single boolean flag as an immutable event payload.
 */
package com.jallalia.lib.red

data class EventAdvertRedPoint(val b: Boolean)
