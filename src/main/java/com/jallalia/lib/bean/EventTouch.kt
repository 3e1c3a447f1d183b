package com.jallalia.lib.bean

/**
 * Raw screen position of a touch, posted so a fragment can open its menu where the finger is.
 */
data class EventTouch(
    var x: Int,
    var y: Int
)
