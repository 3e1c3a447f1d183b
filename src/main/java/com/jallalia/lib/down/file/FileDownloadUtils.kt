/*
 * Routes voice and video downloads to local cache folders and reports results through
 * mLaunch(mMain). Voice requests go through the private down method. It returns an existing file
 * at once, or else starts DownloadUtil and deletes the partial file on failure. Video requests go
 * to DownLoadManager unless the given path is already a local file. One lazily created instance is
 * shared through instance and getInstance.
 */
package com.jallalia.lib.down.file

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.down.R
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.umeng.UMengUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger

import java.io.File

class FileDownloadUtils {
    companion object {
        @get:JvmName("instance")
        val instance: FileDownloadUtils by lazy { FileDownloadUtils() }
        @JvmStatic
        fun getInstance(): FileDownloadUtils = instance
    }

    /**
     * 下载声音文件
     */
    fun downVoiceFile(
        path: String, chatId: Long?,
        success: ((File) -> Unit)?, fail: ((String) -> Unit)?
    ) {
        // The trailing slash is needed because down joins localPath and fileName by plain
        // concatenation, so the file lands in this chat's voice folder.
        var localPath = SDCacheHelper.instance.getVoiceNewPath(chatId) + "/"
        var fileName = FileUtils.getFileNameNoExtension(path)
        // Passing isRetry as false lets a cached copy be returned without a new download.
        down(path, localPath, fileName, false, success, fail)
    }

    /**
     * web端声音下载
     *
     */
    fun downVoiceByWeb(
        path: String,
        success: ((File) -> Unit)?, fail: ((String) -> Unit)?
    ) {
        var localPath = SDCacheHelper.instance.getWebOpenVoicePath() + "/"
        var fileName = FileUtils.getFileNameNoExtension(path)
        down(path, localPath, fileName, false, success, fail)
    }

    /**
     * 下载视频文件
     *
     * @param path
     * @param success
     * @param fail
     */
    fun downVideoFile(
        path: String, chatId: Long?,
        isRetry: Boolean = false,
        success: ((File) -> Unit)?,fail: ((String) -> Unit)?
    ) {

        // Here path itself is checked as a local file. A URL that is not on disk falls through to
        // DownLoadManager, which also receives isRetry.
        if (FileUtils.isFileExists(path)) {
            mLaunch(mMain) {
                success?.invoke(File(path))
            }
            return
        }
        DownLoadManager.instance.downVideoFile(path,chatId,isRetry,success,fail)
    }

    private fun down(
        path: String ,
        localPath: String,
        fileName: String,
        isRetry: Boolean = false,
        success: ((File) -> Unit)?,
        fail: ((String) -> Unit)?
    ) {
        Mloger.e("--------$localPath" + fileName)
        // A retry skips this check and always downloads again, even when the file is already on
        // disk.
        if (!isRetry && FileUtils.isFileExists(localPath + fileName)) {
            mLaunch(mMain) {
                success?.invoke(File(localPath + fileName))
            }
            return
        }


        try {
            DownloadUtil.get().download(
                path,
                localPath,
                fileName,
                object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess() {

                        mLaunch(mMain) {
                            success?.invoke(File(localPath + fileName))
                        }
                    }

                    override fun onDownloading(progress: Int) {
                    }

                    override fun onDownloadFailed() {
                        Mloger.e("下载失败")
                        // Deleting the partial file stops the next existence check from treating
                        // it as a finished download.
                        FileUtils.deleteFile(localPath + fileName)
                        mLaunch(mMain) {
                            fail?.invoke(StringUtils.getString(R.string.down_download_failed))
                        }
                    }
                })
        } catch (e: Exception) {
            FileUtils.deleteFile(localPath + fileName)
            UMengUtils.reportError("下载异常失败--网络地址:${path}\n本地地址:${localPath}")
            // Unlike the listener paths, this failure callback runs on the calling thread rather
            // than through mLaunch(mMain).
            fail?.invoke(StringUtils.getString(R.string.down_download_failed))
        }
    }
}
