/*
 * Same shape as EventWebLogin: one mutable Int status value.
 */
package com.jallalia.im.basic.event

data class EventWebOutLogin(var status: Int)
