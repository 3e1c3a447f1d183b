/*
 * Wraps the AlbumBean of a created album in one immutable value.
 */
package com.jallalia.encryptalbum.bean

data class CreateAlbum(

	val album: AlbumBean
)
