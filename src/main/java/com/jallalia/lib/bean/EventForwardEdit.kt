package com.jallalia.lib.bean

/**
 * Asks the screen that opened the image editor to forward the edited image at path.
 */
data class EventForwardEdit(
    var path: String
)
