package com.jallalia.lib.sticket.bean

import java.io.Serializable

/**
 * A sticker of the weshine open API: its id and md5, a small image (thumb) and the full one
 * (origin). Cached on disk, hence Serializable.
 */
data class ShimoSticker(
    val id: String = "",
    val md5: String = "",
    val thumb: Image = Image(),
    val origin: Image = Image()
) : Serializable {

    /** An image's url and size in px. */
    data class Image(
        val gif: String = "",
        val w: Int = 0,
        val h: Int = 0
    ) : Serializable
}
