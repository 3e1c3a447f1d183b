package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * One page of the media viewer; media is a BeanGalleryImage or a BeanGalleryVideo.
 */
open class BaseBeanMedia(
    open val media: Any
) : Serializable
