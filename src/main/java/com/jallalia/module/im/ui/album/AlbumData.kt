/*
 * Pairs a Long size with a String path, and data-class equality compares both fields.
 */
package com.jallalia.module.im.ui.album

data class AlbumData(
    val size: Long,
    val path: String
)
