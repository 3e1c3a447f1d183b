/*
 * Downloads video files into the video cache, keyed by source path, so repeated requests for one
 * path attach to a single DownloadTask. A request checks the in-memory task map first, then the
 * disk for a file already saved, and only then creates, starts and stores a new task. Each request
 * registers its own success and failure callbacks on the task. Those callbacks drop results that
 * do not match this request and pass matching ones to the main thread through mLaunchJob(mMain).
 */
package com.jallalia.lib.down.file

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import java.io.File

class DownLoadManager {

    companion object {
        /**
         * This is a process-wide singleton, created on first access by Kotlin's lazy delegate.
         */
        val instance: DownLoadManager by lazy {
            DownLoadManager()
        }
    }

    /**
     * Holds tasks keyed by source path. In this class entries leave only through removeByPath, so
     * a finished task stays registered until that is called.
     */
    private val downList = HashMap<String, DownloadTask>()


    fun removeByPath(path: String) {
        downList.remove(path)
    }

    /**
     * 下载视频
     */
    fun downVideoFile(
        path: String,
        chatId: Long?,
        isRetry: Boolean = false,
        success: ((File) -> Unit)?,
        fail: ((String) -> Unit)?
    ) {
        val fileAlias = FileUtils.getFileNameNoExtension(path)
        val savePath = SDCacheHelper.instance.getVideoPathByFileName(fileAlias) + "/"
        // saveFile is savePath followed by fileAlias with no extension added back. The success
        // callbacks compare the delivered file path against this value.
        val saveFile = savePath + fileAlias
        var task = downList[path]
        Mloger.e("下载中 $task  总数:${downList.size}")
        // A task already exists for this path, so callbacks are attached to it instead of starting
        // a second download.
        if (task != null) {
            task.onListener({
                // Success callbacks whose file path differs from this request's saveFile are
                // ignored.
                if (saveFile != it.path) {
                    Mloger.e("不是当前文件")
                    return@onListener
                }
                Mloger.e("完成 task  $it")
                mLaunchJob(mMain) {
                    success?.invoke(it)
                }
            }, {
                // The failure callback carries the source path; a different path means another
                // request's failure, so it is ignored.
                if (path != it) {
                    Mloger.e("不是当前文件")
                    return@onListener
                }

                // The partial file is removed before failure is reported.
                FileUtils.deleteFile(saveFile)
                Mloger.e("失败 task  $it")
                mLaunchJob(mMain) {
                    fail?.invoke(path)
                }
            })
        } else {
            // An existing file counts as already downloaded. Success is then called at once on the
            // calling thread, without the main-thread hop, and no task is created.
            if (FileUtils.isFileExists("$savePath$fileAlias")) {
                Mloger.e("文件存在 $savePath$fileAlias")
                success?.invoke(File("$savePath$fileAlias"))
            } else {
                task = DownloadTask(path, savePath, fileAlias)
                task.onListener({
                    if (saveFile != it.path) {
                        Mloger.e("不是当前文件")
                        return@onListener
                    }
                    Mloger.e("完成   $it")
                    mLaunchJob(mMain) {
                        success?.invoke(it)
                    }
                }, {
                    if (path != it) {
                        Mloger.e("不是当前文件")
                        return@onListener
                    }
                    FileUtils.deleteFile(saveFile)
                    Mloger.e("失败   $it")
                    mLaunchJob(mMain) {
                        fail?.invoke(path)
                    }
                })
                // The task goes into the map only after download() is called. From then on, later
                // requests for this path attach to it.
                task.download()

                downList[path] = task
            }
        }
    }


}
