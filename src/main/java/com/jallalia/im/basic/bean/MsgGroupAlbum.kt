/*
 * Holds an album cover string and a count, defaulting to empty and zero.
 */
package com.jallalia.im.basic.bean

data class MsgGroupAlbum(
    var cover: String = "",
    var count: Int = 0
)
