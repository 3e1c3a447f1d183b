/*
 * Event carrying a mutable flag for showing the album badge.
 */
package com.jallalia.lib.api.bean

data class EventClickAlbum(var showBadge: Boolean)
