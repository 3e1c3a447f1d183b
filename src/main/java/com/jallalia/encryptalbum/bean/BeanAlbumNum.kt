/*
 * Per-album count with its id, cover source, update time and upload status.
 */
package com.jallalia.encryptalbum.bean

import com.jallalia.encryptalbum.enum_.UploadStatus

data class BeanAlbumNum(

	val num: Int,
	val album_id: Long,
	val cover_src:String,
	val update_at:Long,
	val uploadStatus: UploadStatus
)
