/*
 * Every field has a default, so the class can be built with no arguments.
 */
package com.jallalia.im.basic.event

data class EventQuitGroup(
    var group: Long? = 0L,
    var ownerId: Long? = 0L,
    var status: Boolean = false,
    var msg: String? = "",
)
