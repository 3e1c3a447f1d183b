/*
 * Carries only an album id, as a value for album deletion.
 */
package com.jallalia.encryptalbum.bean

data class DeleteAlbum(

	val album_id: Long
)
