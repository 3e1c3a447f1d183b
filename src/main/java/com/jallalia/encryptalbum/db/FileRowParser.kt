/*
 * Turns one row of the file table into an AlbumDetailBean, taking the id, album, type, size, time
 * and status from their own columns and the url, size in pixels, cover and video length from the
 * JSON stored in the content column.
 */
package com.jallalia.encryptalbum.db

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.BeanFileData
import com.jallalia.encryptalbum.db.core.DBConstant
import com.jallalia.encryptalbum.enum_.UploadStatus
import org.jetbrains.anko.db.MapRowParser

class FileRowParser : MapRowParser<AlbumDetailBean> {
    override fun parseRow(columns: Map<String, Any?>): AlbumDetailBean {
        val content = columns.getString(DBConstant.FILE_CONTENT)
        // An empty content column or JSON that Gson cannot parse gives null here, and then src and
        // cover_src become "" and width, height and video_len become 0.
        var beanFile: BeanFileData? = if (TextUtils.isEmpty(content)) {
            null
        } else {
            try {
                Gson().fromJson(content, BeanFileData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        val imgId: Long = columns.getLong(DBConstant.FILE_ID)
        val type: Int = columns.getLong(DBConstant.FILE_TYPE).toInt()
        val uploadStatus: Int = columns.getLong(DBConstant.FILE_UPLOAD_STATUS).toInt()
        // A stored status that UploadStatus.convert does not map, or a missing status read as 0,
        // falls back to upSuss.
        val uploadStatus2 = UploadStatus.convert(uploadStatus) ?: UploadStatus.upSuss
        val dbId: Long = columns.getLong(DBConstant.COLUMN_ID)
        val albumId: Long = columns.getLong(DBConstant.ALBUM_ID)
        val uploadTime: Long = columns.getLong(DBConstant.FILE_UPLOAD_TIME)
        val size: Long = columns.getLong(DBConstant.FILE_SIZE)
        // The database row id goes to dbId, while the file id from the server column goes to id.
        return AlbumDetailBean(
            id = imgId,
            album_id = albumId,
            type = type,
            src = beanFile?.url ?: "",
            size = size,
            upload_at = uploadTime,
            width = beanFile?.w ?: 0,
            height = beanFile?.h ?: 0,
            cover_src = beanFile?.cover ?: "",
            uploadStatus = uploadStatus2,
            dbId = dbId,
            video_len = beanFile?.d ?: 0
        )
    }
}
