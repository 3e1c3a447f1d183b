/*
 * Uploads one video item in two transfers and then registers it with the server. A waiting item
 * uploads its cover image, stores the remote cover path, uploads the video, stores the remote
 * video path and then calls saveAlbumInfoToServer; an item already marked upSussData goes straight
 * to the server save. Each step starts only from the previous step's success callback, and
 * progress from both transfers is folded into one value reported through the ProgressTask callback
 * for the item's db id.
 */
package com.jallalia.encryptalbum.task

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.utils.AlbumFileUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.FileUtils

class VideoUpTask(data: AlbumDetailBean) : BaseUpTask(data) {

    override fun startUpFile() {
        isUpCancel = false
        // Statuses other than upWait and upSussData start nothing.
        if (data.uploadStatus == UploadStatus.upWait) {
            uploadVideoFirst()
        } else if (data.uploadStatus == UploadStatus.upSussData) {
            saveAlbumInfoToServer()
        }
    }

    // 1 上传快照
    private fun uploadVideoFirst() {
        // Remote keys join an MD5 of the user id, a folder constant and an MD5 of the local file's
        // content, so the same video from the same user always maps to the same key.
        val snapshotPath =
            EncryptUtils.encryptMD5ToString(UserInfoUtils.instance.userId.toString()) +
                    "/${Cons.UP_FOLDER_SNAPSHOT}/" +
                    FileUtils.getFileMD5ToString(data.src) + ".jpg"
        //上传封面
        upLoadQiNiu(data.cover_src, snapshotPath, { pro ->
            val progressBack = ProgressTask.instance.getBack(data.dbId)
            // Cover progress is scaled to 0.3 of the total; if p runs to 1, the cover fills 0 to
            // 0.3.
            progressBack?.onProgress(
                data.dbId, BigDecimalUtils.multiplication(pro, 0.3)
            )
        }) { result, path ->
            if (result == 200) {
                // Only a 200 result continues; the stored row gets the remote cover path before
                // the video upload begins.
                data.cover_src = path
                val strData = AlbumFileUtils.changeFileContentStr(data)
                AlbumManager.instance.updateFile(data.dbId, strData)

                //再上传原文件
                uploadVideoFile(data)
            }
        }
    }

    //上传原视频
    private fun uploadVideoFile(data: AlbumDetailBean) {
        val filePath = EncryptUtils.encryptMD5ToString(UserInfoUtils.instance.userId.toString()) +
                "/${Cons.UP_FOLDER_VIDEO}/" +
                FileUtils.getFileMD5ToString(data.src) + "." + FileUtils.getFileExtension(data.src)
        upLoadQiNiu(data.src, filePath, { pro ->
            val progressBack = ProgressTask.instance.getBack(data.dbId)
            // Video progress fills the remaining 0.7 after the cover's 0.3: half the video (p =
            // 0.5) reports 0.3 + 0.35 = 0.65.
            progressBack?.onProgress(
                data.dbId, BigDecimalUtils.add(
                    BigDecimalUtils.multiplication(pro, 0.7),
                    0.3
                )
            )
        }) { result, path ->
            if (result == 200) {
                data.src = path
                val strData = AlbumFileUtils.changeFileContentStr(data)
                AlbumManager.instance.updateFile(data.dbId, strData)
                saveAlbumInfoToServer()
            }
        }
    }

    //2 保存数据到服务器
    internal fun saveAlbumInfoToServer() {
        IMAlbumApi.albumItemAdd(
            data.album_id, //相册标识
            data.src,//文件地址
            data.type,
            data.size,
            data.height,
            data.width,
            data.cover_src,
            data.video_len,
            data.is_cover,
            data.upload_at
        ).setOnSuss_2 { result: AlbumDetailBean?, msg: String ->
            result?.let {
                // A null success result does nothing; otherwise the server id is copied onto the
                // bean before it is marked saved.
                data.id = it.id
                setSussBySaveServer(data)
            }
        }.setOnFail_2 { code, msg, errorBody ->
            setFailBySaveServer(data)
        }
    }

}
