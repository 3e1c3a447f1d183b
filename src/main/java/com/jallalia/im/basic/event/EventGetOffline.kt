/*
 * Data holder that carries one mutable boolean flag, isGetOffline.
 */
package com.jallalia.im.basic.event

data class EventGetOffline(var isGetOffline: Boolean)
