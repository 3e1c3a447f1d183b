/*
 * Keeps album data in the e_group_album table, one row per fileId. createFile inserts the
 * JSON-serialized list with the server time, updateFile replaces the content, delFileData removes
 * the row, and getFileList returns all rows by uploadTime, newest first. Each call gets a database
 * from getNewDB; when that is null, nothing happens, or 0 or an empty list is returned.
 */
package com.jallalia.module.im.ui.album

import android.content.ContentValues
import com.jallalia.encryptalbum.bean.GroupAlbumDbBean
import com.jallalia.encryptalbum.db.BaseDBManager
import com.jallalia.encryptalbum.db.GroupAlbumRowParser
import com.jallalia.encryptalbum.db.core.delete
import com.jallalia.encryptalbum.db.core.insert
import com.jallalia.encryptalbum.db.core.select
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

class GroupAlbumDBManager : BaseDBManager() {


    fun createFile(
        taskId: Long,
        groupId: Long,
        list: MutableList<AlbumData>
    ): Long {
        return getNewDB()?.insert(
            "e_group_album",
            "uploadTime" to TimeUtils.getServerMillis(),
            "fileId" to taskId,
            "albumId" to groupId,
            "content" to JsonUtils.toJsonData(list)
        ) ?: 0L
    }

    fun updateFile(taskId: Long, content: List<AlbumData>? = null) {
        ContentValues().let {
            // Only a non-null list is serialized into the content column.
            content?.apply { it.put("content", JsonUtils.toJsonData(this)) }

            // The where clause matches the row whose fileId equals the Long taskId.
            getNewDB()?.update("e_group_album", it, "fileId = $taskId", null)
        }
    }

    fun delFileData(taskId: Long) {
        getNewDB()?.delete("e_group_album", "fileId = $taskId")
    }

    fun getFileList(): List<GroupAlbumDbBean> {
        return getNewDB()?.select("e_group_album")
            ?.orderBy("uploadTime", SqlOrderDirection.DESC)
            ?.parseList(GroupAlbumRowParser()) ?: emptyList()
    }
}
