/*
 * Reads a group album row into a GroupAlbumDbBean from its album id, file id and raw content text,
 * with the JSON left unparsed; missing ids become 0 and missing content becomes "".
 */
package com.jallalia.encryptalbum.db

import com.jallalia.encryptalbum.bean.GroupAlbumDbBean
import com.jallalia.encryptalbum.db.core.DBConstant
import org.jetbrains.anko.db.MapRowParser

class GroupAlbumRowParser : MapRowParser<GroupAlbumDbBean> {
    override fun parseRow(columns: Map<String, Any?>): GroupAlbumDbBean {
        val imgId: Long = columns.getLong(DBConstant.FILE_ID)
        val albumId: Long = columns.getLong(DBConstant.ALBUM_ID)
        val content = columns.getString(DBConstant.FILE_CONTENT)
        return GroupAlbumDbBean(albumId,imgId,content)
    }
}
