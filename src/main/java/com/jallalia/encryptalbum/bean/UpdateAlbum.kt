/*
 * Wraps a single AlbumBean that describes the album being updated.
 */
package com.jallalia.encryptalbum.bean

data class UpdateAlbum(val album: AlbumBean)
