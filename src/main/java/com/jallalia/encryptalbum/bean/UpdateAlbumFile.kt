/*
 * Holds a stored file's row id, upload status and album, plus an optional server id and a
 * changeable upload time.
 */
package com.jallalia.encryptalbum.bean

import com.jallalia.encryptalbum.enum_.UploadStatus

data class UpdateAlbumFile(
    val dbId: Long,
    val status: UploadStatus,
    val album_id: Long,
    val serverId: Long? = null,
    var upTime: Long? = null
)
