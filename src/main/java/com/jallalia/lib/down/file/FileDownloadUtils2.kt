/*
 * Fetches voice files into a local voice cache, either for a caller that waits on a
 * DownLoadListener or as a silent preload. Both entry points first pass the URL through the IM
 * provider's replaceOssDomain when that provider exists, then take the file name without extension
 * from the URL. The file is saved under the voice directory for that name. Waited-for downloads go
 * through DownloadUtil, with results delivered via mMain.mLaunchJob. Preloads bind an okdownload
 * task into one shared DownloadContext builder and start it in parallel.
 */
package com.jallalia.lib.down.file

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.down.R
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.umeng.UMengUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.tencent.mars.xlog.Mloger
import java.io.File

class FileDownloadUtils2 {
    /**
     * Shared by every preload. Each preloadDown binds its task here and builds a context from all
     * tasks still bound. Only taskEnd unbinds them, and it skips tasks that ended with ERROR, so
     * those stay in later builds.
     */
    private var builder: DownloadContext.Builder? = DownloadContext.QueueSet().commit()

    companion object {
        // Java callers see the getter as instance(), alongside the explicit getInstance() below.
        @get:JvmName("instance")
        val instance: FileDownloadUtils2 by lazy { FileDownloadUtils2() }
        @JvmStatic
        fun getInstance(): FileDownloadUtils2 = instance
    }

    /**
     * For a URL ending in "abc.amr", the name becomes "abc" and the target is the voice directory
     * for "abc" plus "/abc". That file has no extension.
     */
    fun downVoiceFile(path: String, chatId: Long?, listener: DownLoadListener) {
        val url = AroProviderApi.iMApi?.replaceOssDomain(path) ?: path
        Mloger.d("voiceFile down oldPath:$path newPath:$url")
        val fileNameNoExtension = FileUtils.getFileNameNoExtension(url)
        // The trailing slash matters because down and preloadVoiceFile build the file path by
        // plain concatenation of localPath and the name.
        val localPath = SDCacheHelper.getInstance().getVoicePathByFileName(fileNameNoExtension) + "/"
        down(url, localPath, fileNameNoExtension, listener)
    }

    fun preloadVoiceFile(path: String, chatId: Long?) {
        val url = AroProviderApi.iMApi?.replaceOssDomain(path) ?: path
        Mloger.d("voiceFile preload oldPath:$path newPath:$url")
        val fileNameNoExtension = FileUtils.getFileNameNoExtension(url)
        val localPath = SDCacheHelper.getInstance().getVoicePathByFileName(fileNameNoExtension) + "/"
        // Uses the same path check as down, so a voice that is already cached is never queued for
        // preload.
        if (FileUtils.isFileExists(localPath + fileNameNoExtension)) return
        // This only catches exceptions thrown while building or starting the task. Transfer
        // failures arrive later in taskEnd.
        try {
            preloadDown(url, localPath, fileNameNoExtension)
        } catch (e: java.lang.Exception) {
            UMengUtils.reportError("语音预下载异常: ", e)
        }
    }


    private fun preloadDown(path: String, localPath: String, fileName: String) {
        val fileTask = createDownloadTask(path, localPath, fileName)
        builder?.bindSetTask(fileTask)
        builder?.build()?.startOnParallel(object : DownloadListener {

            override fun taskStart(task: DownloadTask) {
                Mloger.e("---------------下载---------taskStart---------${task.url}")
            }

            override fun connectTrialStart(
                task: DownloadTask,
                requestHeaderFields: MutableMap<String, MutableList<String>>
            ) {
            }

            override fun connectTrialEnd(
                task: DownloadTask,
                responseCode: Int,
                responseHeaderFields: MutableMap<String, MutableList<String>>
            ) {
            }

            override fun downloadFromBeginning(
                task: DownloadTask,
                info: BreakpointInfo,
                cause: ResumeFailedCause
            ) {
            }

            override fun downloadFromBreakpoint(
                task: DownloadTask,
                info: BreakpointInfo
            ) {
            }

            override fun connectStart(
                task: DownloadTask,
                blockIndex: Int,
                requestHeaderFields: MutableMap<String, MutableList<String>>
            ) {
            }

            override fun connectEnd(
                task: DownloadTask,
                blockIndex: Int,
                responseCode: Int,
                responseHeaderFields: MutableMap<String, MutableList<String>>
            ) {
            }

            override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

            override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {}

            override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                // Tasks that did not end in ERROR (completed, canceled, or skipped as busy or
                // already downloaded) are removed from the shared builder.
                if (cause == EndCause.ERROR) return
                builder?.unbind(task)
            }
        })
    }

    /**
     * Lookup order matters: an already cached file wins, then an existing local (non-URL) path is
     * returned as is. Only otherwise is onStart called and a network download begun.
     */
    private fun down(path: String, localPath: String, fileName: String, listener: DownLoadListener?) {
        if (FileUtils.isFileExists(localPath + fileName)) {
            listener?.onSuccess(File(localPath + fileName))
            return
        } else if (!FileUtils.isNetUrl(path) && FileUtils.isFileExists(path)) {
            listener?.onSuccess(File(path))
            return
        }
        try {
            listener?.onStart()
            DownloadUtil.get().download(
                path,
                localPath,
                fileName,
                object : DownloadUtil.OnDownloadListener {
                    // Success is reported with the expected cache path, not a file object produced
                    // by DownloadUtil.
                    override fun onDownloadSuccess() {
                        mMain.mLaunchJob {
                            listener?.onSuccess(File(localPath + fileName))
                        }
                    }

                    override fun onDownloading(progress: Int) {
                    }

                    override fun onDownloadFailed() {
                        mMain.mLaunchJob {
                            listener?.onFail(StringUtils.getString(R.string.down_download_failed))
                        }

                    }

                })
        } catch (e: java.lang.Exception) {
            // Failures thrown synchronously by the download call are reported with both paths.
            // onFail then runs directly on the calling thread, not through mLaunchJob.
            UMengUtils.reportError("下载异常失败--网络地址:$path\n本地地址:$localPath")
            listener?.onFail(StringUtils.getString(R.string.down_download_failed))
        }

    }

    private fun createDownloadTask(
        path: String,
        localPath: String,
        name: String
    ): DownloadTask {
        // Builds a one-connection task with no pre-allocation that keeps the given name rather
        // than the server's. It passes immediately if already completed and calls back on the UI
        // thread at most every 100 ms.
        return DownloadTask.Builder(path, File(localPath)).setFilename(name).setFilenameFromResponse(
            false
        )
            .setPassIfAlreadyCompleted(true).setConnectionCount(1).setPreAllocateLength(
            false
        ).setMinIntervalMillisCallbackProcess(100).setWifiRequired(
            false
        )
            .setAutoCallbackToUIThread(true).setPriority(0).setReadBufferSize(
            4096
        ).setFlushBufferSize(16384).setSyncBufferSize(65536).setSyncBufferIntervalMillis(
            2000
        ).build()
    }


}
