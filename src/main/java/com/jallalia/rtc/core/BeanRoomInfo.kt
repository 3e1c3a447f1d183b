/*
 * Holds the channel name and token that identify a call room; both default to empty.
 */
package com.jallalia.rtc.core

data class BeanRoomInfo(val channel: String = "", val token: String = "")
