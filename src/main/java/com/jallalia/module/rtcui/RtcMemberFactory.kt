/*
 * Builds a member from an id alone, leaving every other field at its default.
 */
package com.jallalia.module.rtcui

object RtcMemberFactory {

    fun createMemberWithId(id: Long): RtcMemberInfo {
        return RtcMemberInfo(id)
    }

}
