/*
 * Holds an image path with w and h, defaulting to empty and zero.
 */
package com.jallalia.im.basic.bean

data class MsgImageOld(
    var path: String = "", var w: Int = 0, var h: Int = 0
)
