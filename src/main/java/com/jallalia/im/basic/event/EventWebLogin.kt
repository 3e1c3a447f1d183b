/*
 * Mutable data holder carrying a single Int status.
 */
package com.jallalia.im.basic.event

data class EventWebLogin(var status: Int)
