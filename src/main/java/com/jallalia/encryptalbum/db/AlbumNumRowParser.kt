/*
 * Turns one row of the per-album aggregate query into a BeanAlbumNum, parsing the content JSON
 * only to use its url as the cover. Empty or unparsable content gives an empty cover, and an
 * unknown status code falls back to upWait.
 */
package com.jallalia.encryptalbum.db

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.encryptalbum.bean.BeanAlbumNum
import com.jallalia.encryptalbum.bean.BeanFileData
import com.jallalia.encryptalbum.enum_.UploadStatus
import org.jetbrains.anko.db.MapRowParser

class AlbumNumRowParser : MapRowParser<BeanAlbumNum> {
    override fun parseRow(columns: Map<String, Any?>): BeanAlbumNum {

        val content = columns.getString("content")

        val bean: BeanFileData? = if(TextUtils.isEmpty(content)) null else {
            try {
                Gson().fromJson(content, BeanFileData::class.java)
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }
        // size and uploadTime are the aliases from the aggregate column list.
        return BeanAlbumNum(
            num = columns.getLong("size").toInt(),
            album_id = columns.getLong("albumId"),
            cover_src = bean?.url ?:"",
            update_at= columns.getLong("uploadTime"),
            uploadStatus= UploadStatus.convert(columns.getLong("status").toInt()) ?: UploadStatus.upWait
        )

    }
}
