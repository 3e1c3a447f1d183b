/*
 * Base for RTC failures: an Exception that also carries an integer code.
 */
package com.jallalia.rtc.core.error

abstract class RtcError(val code: Int, message: String) : Exception(message)
