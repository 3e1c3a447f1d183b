/*
 * Wraps one mutable Int status, compared by value in equality checks.
 */
package com.jallalia.im.basic.event

data class EventCon(
    var status: Int
)
