/*
 * Reads and writes rows of the e_file table, one row per album file. Each call fetches the handle
 * from BaseDBManager.getNewDB and does nothing when it is null, or returns 0, an empty list or
 * null in that case. FileRowParser turns whole rows back into beans, while AlbumNumRowParser reads
 * the per-album counts of files not yet uploaded from an aggregate column list. Where clauses are
 * built by putting ids and status codes straight into the SQL string.
 */
package com.jallalia.encryptalbum.db

import android.content.ContentValues
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.BeanAlbumNum
import com.jallalia.encryptalbum.db.core.delete
import com.jallalia.encryptalbum.db.core.insert
import com.jallalia.encryptalbum.db.core.select
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.utils.AlbumFileUtils
import com.jallalia.lib.utlis.JsonUtils
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

class AlbumDBManager:BaseDBManager(){

    /**
     * 增加文件
     */
    fun createFile(msg: AlbumDetailBean): Long {
        // The content column stores the JSON of the bean returned by changeFileContent, not of msg
        // itself; the other columns come straight from msg.
        val bean = AlbumFileUtils.changeFileContent(msg)
        // Returns what insert yields, or 0 when getNewDB gives null.
        return getNewDB()?.insert(
            "e_file",
            "fileId" to msg.id,
            "albumId" to msg.album_id,
            "size" to msg.size,
            "uploadTime" to msg.upload_at,
            "status" to msg.uploadStatus.status,
            "type" to msg.type,
            "content" to JsonUtils.toJsonData(bean)
        ) ?: 0
    }

    /**
     * 更新文件,content,uploadStatus
     */
    fun updateFile(dbId: Long, content: String? = null, uploadStatus: UploadStatus? = null, uploadAt: Long? = null) {
        // Only non-null arguments become columns, so any field left out keeps its stored value.
        val values = ContentValues()
        if (content != null) {
            values.put("content", content)
        }
        if (uploadStatus != null) {
            values.put("status", uploadStatus.status)
        }
        if (uploadAt != null) {
            values.put("uploadTime", uploadAt)
        }
        getNewDB()?.update("e_file", values, "dbId = $dbId", null)
    }

    /**
     * Sets every row whose status is upWait to upFail; rows with any other status are left as they
     * are.
     */
    fun updateFileWaitToFail() {
        val values = ContentValues()
        values.put("status", UploadStatus.upFail.status)
        getNewDB()?.update("e_file", values, "status = ${UploadStatus.upWait.status}", null)
    }

    /**
     * Lists every file, newest uploadTime first, or an empty list when there is no database.
     */
    fun getFileList(): List<AlbumDetailBean> {
        return getNewDB()?.select("e_file")
                ?.orderBy("uploadTime", direction = SqlOrderDirection.DESC)
                ?.parseList(FileRowParser())
                ?: emptyList()
    }

    fun getFileData(dbId: Long): AlbumDetailBean? {
        return getNewDB()?.select("e_file")
                ?.whereArgs("dbId = $dbId")
                ?.parseOpt(FileRowParser())
    }


    /**
     * 检索未上传成功的相册数量
     */
    fun getAlbumFileUpStatusToNotSuss(): List<BeanAlbumNum> {
        // Groups rows whose status is not upSuss by album and skips albumId 0. In SQLite the bare
        // content and status columns come from the row that holds min(uploadTime).
        return getNewDB()?.select("e_file")
            ?.column(getAlbumFileUpStatusToNotSussWithColumn())
            ?.whereSimple("status != ${UploadStatus.upSuss.status} and albumId !=0")
            ?.groupBy("albumId")
            ?.parseList(AlbumNumRowParser()) ?: emptyList()
    }

    /**
     * Runs the same aggregate for one album. Because of the group by, an album with no such rows
     * gives no result row, so the return is null.
     */
    fun getAlbumFileUpStatusToNotSussByAlbumId(albumId: Long): BeanAlbumNum? {
        return getNewDB()?.select("e_file")
            ?.column(getAlbumFileUpStatusToNotSussWithColumn())
            ?.whereSimple("status != ${UploadStatus.upSuss.status} and albumId ==$albumId")
            ?.groupBy("albumId")
            ?.parseOpt(AlbumNumRowParser())
    }


    /**
     * The size and uploadTime aliases match the column names that AlbumNumRowParser reads.
     */
    private fun getAlbumFileUpStatusToNotSussWithColumn(): String {
        return "count(albumId) as size,albumId,content,status,min(uploadTime) as uploadTime"
    }

    /**
     * start is the upper bound and end the lower, because between takes end first. For example,
     * start=200 and end=100 returns rows with uploadTime from 100 to 200, newest first.
     */
    fun getFileListByTime(albumId: Long, start: Long, end: Long): List<AlbumDetailBean> {
        return getNewDB()?.select("e_file")
            ?.whereArgs("albumId = $albumId and uploadTime between $end and $start")
            ?.orderBy("uploadTime", direction = SqlOrderDirection.DESC)
            ?.parseList(FileRowParser())
            ?: emptyList()
    }

    fun delFileDataByAlbumId(albumId: Long) {
        getNewDB()?.delete("e_file", "albumId = $albumId")
    }

    /**
     * 删除文件
     */
    fun delFileData(dbId: Long) {
        getNewDB()?.delete("e_file", "dbId = $dbId")
    }
    /**
     * 删除文件,根据dbId
     */
    fun delAlbumFileByDBIds(ids: String) {
        // ids is a comma-separated list of dbIds placed into the in clause as given; for example
        // "3,7" deletes rows 3 and 7.
        getNewDB()?.delete("e_file", "dbId in ($ids)")
    }


}
