/*
 * Carries the source and destination album ids for moving one item.
 */
package com.jallalia.encryptalbum.bean

data class MoveItemAlbum(val src_album_id: Long, val des_album_id: Long)
