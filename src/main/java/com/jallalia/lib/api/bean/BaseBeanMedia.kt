package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * One page of the media viewer; media is a BeanGalleryImage or a BeanGalleryVideo.
 */
open class BaseBeanMedia(
    open val media: Any
) : Serializable {
    /** The local file or url now shown for this page, once the full image has loaded; null before. */
    var nowImg: String? = null
}
