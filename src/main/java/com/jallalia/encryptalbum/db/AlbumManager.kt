/*
 * A singleton facade over AlbumDBManager for album file records. Deleting by album or by a list of
 * ids also removes the matching entries from OrderFuncUtils and cancels uploads in UpManager for
 * the same ids. delAlbumFile only removes the row.
 */
package com.jallalia.encryptalbum.db

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.BeanAlbumNum
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.task.OrderFuncUtils
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.lib.utlis.LogUtil

class AlbumManager {
    val albumDBManager: AlbumDBManager = AlbumDBManager()
    companion object {
        // The instance is created lazily on first access, and both the JvmName getter and
        // getInstance expose it to Java callers.
        @get:JvmName("instance")
        val instance:AlbumManager by lazy { AlbumManager() }
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * 保存文件信息
     */
    fun saveFile(msg: AlbumDetailBean): Long = albumDBManager.createFile(msg)

    /**
     * 更新文件上传状态
     */
    fun updateFile(dbId: Long, content: String? = null, status: UploadStatus? = null) {
        LogUtil.e("------------($dbId)------------$content")
        // No uploadAt is passed, so the stored uploadTime stays the same.
        albumDBManager.updateFile(dbId, content, status)
    }

    /**
     * 更新等待上传文件状态为失败
     */
    fun updateFileFail() {
        albumDBManager.updateFileWaitToFail()
    }

    /**
     * 得到未上传成功的相册数量
     */
    fun getAlbumFileUpStatusToNotSuss(): List<BeanAlbumNum> = albumDBManager.getAlbumFileUpStatusToNotSuss()
    fun getAlbumFileUpStatusToNotSussByAlbumId(albumId: Long): BeanAlbumNum? = albumDBManager.getAlbumFileUpStatusToNotSussByAlbumId(albumId)

    /**
     * 删除相册信息包括相册下的文件
     */
    fun delAlbumFileByAlbumId(albumId: Long) {
        // The rows are deleted first, and then the queued functions and uploads for the album are
        // dropped.
        albumDBManager.delFileDataByAlbumId(albumId)
        OrderFuncUtils.removeFunByAlbumId(albumId)
        UpManager.instance.cancelUpByAlbumId(albumId)
    }
    /**
     * 删除文件信息
     */
    fun delAlbumFile(dbId: Long){
        albumDBManager.delFileData(dbId)
    }
    /**
     * 删除文件信息
     */
    fun delAlbumFileByDBIds(dbId: String){
        albumDBManager.delAlbumFileByDBIds(dbId)
        // Each comma-separated piece must be a plain number. toLong throws on pieces such as " 7"
        // after a comma, and by then the rows are already deleted.
        dbId.split(",").toMutableList().forEach {
            OrderFuncUtils.removeFunByFileDbId(it.toLong())
            UpManager.instance.cancelUpByFileDbId(it.toLong())
        }

    }


    /**
     * 获取文件列表
     */
    fun getAlbumList(): List<AlbumDetailBean> = albumDBManager.getFileList()
    /**
     * 获取文件列表
     */
    fun getAlbumFileList(albumId: Long, start: Long,end: Long): List<AlbumDetailBean> = albumDBManager.getFileListByTime(albumId, start, end)

}
