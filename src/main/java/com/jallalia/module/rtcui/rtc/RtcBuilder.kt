/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.jallalia.module.rtcui.rtc

class RtcBuilder
