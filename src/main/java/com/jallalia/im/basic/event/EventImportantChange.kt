/*
 * Carries a single hasImportant flag, which defaults to false.
 */
package com.jallalia.im.basic.event

data class EventImportantChange(
    var hasImportant: Boolean = false
)
