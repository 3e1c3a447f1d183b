/*
 * Data for one list entry: a title, an optional left icon resource and a flag for showing that
 * icon.
 */
package com.jallalia.lib.widget.dialog

data class ItemCenterList(
    val title: String,
    val leftIconRes: Int = 0,
    val showIcon: Boolean = false
)
