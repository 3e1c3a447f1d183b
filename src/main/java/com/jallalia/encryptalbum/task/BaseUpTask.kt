/*
 * Base for album upload tasks. A subclass implements startUpFile, sends the file through
 * upLoadQiNiu, and then calls one of the outcome helpers. Each helper updates or deletes the
 * database row, posts an UpdateAlbumFile event for the UI, moves data.size out of the local space
 * counter and tells the listener. The isUpCancel flag is shared between cancelUp and the upload
 * client's cancel check. The listener must be set with setUpLoadResultListener before an outcome
 * arrives, or the outcome is not reported.
 */
package com.jallalia.encryptalbum.task

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.task.impl.UpTaskListener
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * @Description 上传任务的基类
 */
abstract class BaseUpTask(val data: AlbumDetailBean) {

    /**
     * Set by cancelUp and cleared by subclasses when they start; the cancel lambda below reads it.
     */
    protected var isUpCancel = false
    private var mListener: UpTaskListener? = null

    abstract fun startUpFile()

    /**
     * result gets (400, "") on failure, after the data has already been marked as failed, and
     * (200, url) on success.
     */
    protected fun upLoadQiNiu(src: String, newFileName: String, progress: ((Double) -> Unit), result: ((code: Int, url: String) -> Unit)) {
        UpLoadClient.with()
            .asAlbum()
            .path(src)
            .name(newFileName)
            .fail {
                //上传失败,将数据更新为上传失败状态
                setUpLoadFail(data)
                result.invoke(400, "")
            }.progress {
                progress.invoke(it)
            }.cancel {
                // The current flag value is returned each time the client checks, so a cancelUp
                // made after start still takes effect.
                isUpCancel
            }.suss {
                result.invoke(200, it.url)
            }
            .start()
    }

    fun addLocalSize(size: Long) {
        AlbumUtils.addLocalSpace(size)
    }

    fun addServerSize(size: Long) {
        AlbumUtils.addServerSpace(size)
    }

    protected fun log(v: String) {
        LogUtil.d("文件上传\n${v}")
    }

    /**
     * 设置上传失败
     */
    protected fun setUpLoadFail(data: AlbumDetailBean) {
        // When the user is logged out, only the listener is told; the database, progress callback,
        // event and space counter are left as they are.
        if (!UserInfoUtils.getInstance().isLogin) {
            mListener?.onUpFail()
            return
        }
        log("上传的失败--")
        //更新数据库
        AlbumManager.getInstance().updateFile(data.dbId, status = UploadStatus.upFailData)
        //移除回调
        ProgressTask.getInstance().removerBack(data.dbId)
        //通知上层更新UI
        EventBusUtils.post(
            UpdateAlbumFile(
                data.dbId, UploadStatus.upFailData, data.album_id
            )
        )
        //扣除本地空间
        addLocalSize(-data.size)
        mListener?.onUpFail()
    }

    /**
     * 保存文件信息到服务失败
     */
    protected fun setFailBySaveServer(data: AlbumDetailBean) {
        AlbumManager.getInstance().updateFile(data.dbId, status = UploadStatus.upFail)
        EventBusUtils.post(
            UpdateAlbumFile(
                data.dbId, UploadStatus.upFail, data.album_id
            )
        )
        //扣除本地空间
        addLocalSize(-data.size)
        mListener?.onUpFail()
    }

    /**
     * 保存文件信息到服务成功
     */
    protected fun setSussBySaveServer(data: AlbumDetailBean) {
        // On success the local row is deleted rather than updated; the event carries the server id
        // data.id.
        AlbumManager.getInstance().delAlbumFile(data.dbId)
        EventBusUtils.post(
            UpdateAlbumFile(
                data.dbId, UploadStatus.upSuss, data.album_id, data.id
            )
        )
        // The file size moves from the local counter to the server counter.
        addLocalSize(-data.size)
        addServerSize(data.size)
        mListener?.onUpSuss()
        log("----------------------------path==suc")
    }

    /**
     * 添加结果监听
     */
    fun setUpLoadResultListener(listener: UpTaskListener) {
        this.mListener = listener
    }

    //取消上传
    fun cancelUp() {
        this.isUpCancel = true
    }
}
