/*
 * Holds an image url plus w, h, s and o, all defaulting to empty or zero.
 */
package com.jallalia.im.basic.bean

data class MsgImage(
    var url: String = "", var w: Int = 0, var h: Int = 0,
    var s: Long = 0, var o: Int = 0
)
