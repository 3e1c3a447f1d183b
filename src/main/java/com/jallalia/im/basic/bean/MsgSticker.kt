/*
 * Immutable sticker data with zero or empty defaults, Serializable for Java serialization.
 */
package com.jallalia.im.basic.bean

import java.io.Serializable

data class MsgSticker(
    val url: String = "",
    val w: Int = 0,
    val h: Int = 0,
    val type: Int = 0,
    val md5: String = ""
) : Serializable
