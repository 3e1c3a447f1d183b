/*
 * Uploads one image in two stages: the file transfer, then saving the image record with
 * albumItemAdd. startUpFile picks the stage from uploadStatus, so a task can resume. upWait starts
 * the transfer, and upSussData goes straight to saving. After the transfer, data.src is replaced
 * by the returned url and stored, so the save step sends the remote url.
 */
package com.jallalia.encryptalbum.task

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.utils.AlbumFileUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.FileUtils

/**
 * @Description 图片上传任务
 */
class ImageUpTask(data: AlbumDetailBean) : BaseUpTask(data) {

    override fun startUpFile() {
        // Cleared so that a task cancelled earlier can run again.
        isUpCancel = false
        // Any other status makes this call do nothing.
        if (data.uploadStatus == UploadStatus.upWait) {
            upLoadByQiNiu()
        } else if (data.uploadStatus == UploadStatus.upSussData) {
            saveAlbumInfoToServer()
        }
    }

    /**
     * 上传文件到七牛云
     */
    private fun upLoadByQiNiu() {
        // The name is the MD5 of the user id, then "/img/", then the file's content MD5 and its
        // extension, e.g. "<userMd5>/img/<fileMd5>.jpg". The same file from the same user always
        // gets the same name.
        val newFileName =
            (EncryptUtils.encryptMD5ToString(UserInfoUtils.getInstance().userId.toString())
                .toString() + "/img/" + FileUtils.getFileMD5ToString(data.src) + "." + FileUtils.getFileExtension(
                data.src
            ))

        upLoadQiNiu(data.src, newFileName, {
            // Progress goes to whatever callback ProgressTask holds for dbId; if there is none, it
            // is dropped.
            val back = ProgressTask.getInstance().getBack(data.dbId)
            back?.onProgress(data.dbId, it)
        }) { code, url ->
            if (code == 200) {
                data.src = url
                AlbumManager.getInstance().updateFile(data.dbId, AlbumFileUtils.changeFileContentStr(data))
                //移除回调
                ProgressTask.getInstance().removerBack(data.dbId)
                //保存图片信息到服务器
                saveAlbumInfoToServer()
            }
        }
    }

    /**
     * 保存文件到服务器
     */
    private fun saveAlbumInfoToServer() {
        IMAlbumApi
            .albumItemAdd(
                album_id = data.album_id,
                url = data.src,
                type = data.type,
                size = data.size,
                height = data.height,
                width = data.width,
                is_cover = data.is_cover,
                upload_at = data.upload_at
            )
            .setOnSuss { t, c ->
                t?.let {
                    data.id = it.id
                    setSussBySaveServer(data)
                }
            }
            .setOnFail { code, msg, type ->
                setFailBySaveServer(data)
            }
    }

}
