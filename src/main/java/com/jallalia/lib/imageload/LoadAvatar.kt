package com.jallalia.lib.imageload

import android.widget.ImageView

/**
 * Loads an avatar into imageView, as ImageLoader.loadAvatar does with its defaults.
 */
fun loadAvatar(url: String?, imageView: ImageView) {
    ImageLoader.loadAvatar(url, imageView)
}
