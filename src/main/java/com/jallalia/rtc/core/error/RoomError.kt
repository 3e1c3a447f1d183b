/*
 * Concrete RtcError for room failures, carrying a code and a message.
 */
package com.jallalia.rtc.core.error

class RoomError(code: Int, message: String) : RtcError(code, message)
