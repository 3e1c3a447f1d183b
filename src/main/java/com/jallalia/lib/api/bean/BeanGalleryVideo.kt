package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * A video shown or forwarded from the media viewer: imagePath is its snapshot, duration its length
 * in seconds and videoPath the video itself.
 */
data class BeanGalleryVideo(
    var imagePath: String,
    var duration: Int,
    var videoPath: String
) : Serializable
