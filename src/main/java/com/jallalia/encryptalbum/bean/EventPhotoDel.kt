/*
 * Event value that carries only the id of a photo.
 */
package com.jallalia.encryptalbum.bean

data class EventPhotoDel(
 val photoId: Long,
)
