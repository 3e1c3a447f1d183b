/*
 * Event pairing a drama-tab visibility flag with that tab's title.
 */
package com.jallalia.lib.api.bean

data class EventRefreshMainTab(
        val showDramaTab: Boolean, val dramaTabTitle: String,
)
