/*
 * Integer error codes: success is 0, and room errors start at 1000.
 */
package com.jallalia.rtc.core.error

object RtcErrorCode {

    val SUCCESS = 0

    object RoomError {
        val ERROR_JOIN_ROOM = 1000

        val ERROR_LEAVE_ROOM = 1001
    }

}
