/*
 * Holds one mutable, globally shared string property named EMPTY.
 */
package com.jallalia.module.rtcui.constants

object RtcStatusStr {
    var EMPTY = ""
}
