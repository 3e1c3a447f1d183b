package com.jallalia.lib.bean

/**
 * Asks the screen that opened the image editor to add the edited image at path to the favorites.
 */
data class EventFavoriteEdit(
    var path: String
)
