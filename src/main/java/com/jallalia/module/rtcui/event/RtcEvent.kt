/*
 * Pairs an RtcEventEnum with an optional BeanRtcMsg payload.
 */
package com.jallalia.module.rtcui.event

import com.jallalia.lib.api.rtc.BeanRtcMsg

class RtcEvent(val event: RtcEventEnum, val msg: BeanRtcMsg? = null) {
    override fun toString(): String = "RtcEvent(event=$event, msg=$msg)"
}
