package com.jallalia.lib.bean

/**
 * Posted when the work on an edited image is done; path is the local file of that image.
 */
data class EventFinishEdit(
    var path: String?
)
