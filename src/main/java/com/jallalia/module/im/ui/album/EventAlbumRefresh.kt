/*
 * Wraps a single Boolean refresh flag in a value-equal data class.
 */
package com.jallalia.module.im.ui.album

data class EventAlbumRefresh(val refresh: Boolean)
