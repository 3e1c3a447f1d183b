package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * An image shown or forwarded from the media viewer: its URL or local path and its size in
 * pixels (0 when unknown). isGif is set once the viewer has found the image to be a GIF.
 */
data class BeanGalleryImage(
    var imagePath: String,
    var width: Int = 0,
    var height: Int = 0
) : Serializable {
    var isGif: Boolean = false
}
