/*
 * Compresses a video as a queued task. runTask starts a coroutine on the default dispatcher, waits
 * up to 60 seconds for compressVideo, then reports a path through onEndCompress and calls end.
 * computeOutputSize reads the video's metadata and decides the target size, or returns null when
 * no compression is needed. compressVideo returns the original path when the metadata can't be
 * read, copies the file when the size is null, and otherwise runs EpEditor. It turns EpEditor's
 * listener callbacks into a suspended result.
 */
package com.jallalia.lib.upload.utils.file

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import android.media.MediaMetadataRetriever
import android.util.Size
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class VideoCompressTask(
        val filePath: String,
        width: Int,
        height: Int,
        val callBack: FileUpLoadUtils.OnUpCallBack?
) : ITaskQ {

    override fun runTask(end: () -> Unit) {
        mLaunch(mDefault) {
            // When the timeout expires, the block is cancelled and yields null, and the original
            // filePath is reported instead.
            val withTimeout = withTimeoutOrNull(60000L) {
                compressVideo()
            }
            if (withTimeout == null) {
                log("压缩超时，使用原始文件")
                callBack?.onEndCompress(filePath)
            } else {
                callBack?.onEndCompress(withTimeout)
            }
            end()
        }
    }

    private suspend fun compressVideo(): String {
        log("-------------开始压缩")
        // The output is named by the current millis under videoPath.
        val outVideo = SDCacheHelper.getInstance().videoPath + "/" + System.currentTimeMillis() + ".mp4"
        // Any metadata failure, such as a missing width that makes parseInt throw, falls back to
        // the untouched source path.
        val size = try {
            computeOutputSize(filePath)
        } catch (e: Exception) {
            log("读取视频信息失败，使用原始文件")
            return filePath
        }
        // The video needs no compression, but the caller still receives a fresh copy under
        // videoPath rather than the source path.
        if (null == size) {
            log("不压缩 ,直接发送")
            FileUtils.copyFile(filePath, outVideo)
            return outVideo
        }
        log("开始压缩--$filePath--${size.width}-----------${size.height}")
        val input = EpVideo(filePath)
        val output = EpEditor.OutputOption(outVideo)
        output.setWidth(size.width)
        output.setHeight(size.height)
        output.frameRate = 30
        output.bitRate = 3
        // Suspends until EpEditor reports back. It resumes with outVideo on success or filePath on
        // failure, and progress is only logged.
        return suspendCancellableCoroutine { continuation ->

            EpEditor.exec(input, output, object : OnEditorListener {
                override fun onSuccess() {
                    log("压缩成功")
                    // 压缩成功，恢复到协程中
                    continuation.resume(outVideo)
                }

                override fun onFailure() {
                    log("压缩失败，使用原始文件")
                    // 压缩失败，恢复到协程中，并使用原始文件路径
                    continuation.resume(filePath)

                }

                override fun onProgress(progress: Float) {
                    //这里获取压缩进度
                    log("压缩进度: ${(progress * 100).toInt()}%")
                }
            })

        }
    }

    /**
     * 设置压缩后的宽高，返回null表示不需要压缩
     */
    fun computeOutputSize(path: String): Size? {
        val mmr = MediaMetadataRetriever()
        val w: Int
        val h: Int
        val rotation: Int?
        val bitrate: Long
        try {
            mmr.setDataSource(path)
            // parseInt and valueOf throw when a key is absent. The finally block still releases
            // the retriever before the exception reaches compressVideo.
            w = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
            h = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
            rotation = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
            bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLong() ?: 0L
        } finally {
            mmr.release()
        }
        var targetW: Int
        var targetH: Int
        val maxLen = 960

        // The scale is 960 divided by the longer side. For example, 1920x1080 gives a scale of 0.5
        // and a target of 960x540.
        val max = if (w < h) h.toDouble() else w.toDouble()
        val scale = maxLen / max
        if (scale < 1) {
            targetW = (w * scale).toInt()
            targetH = (h * scale).toInt()
        } else {
            log("原始bit:$bitrate  最高:${1440 * 1600}")
            // 1440 * 1600 = 2,304,000 is the bitrate limit. A video that already fits in 960 and
            // stays at or below this limit is not compressed, and a missing bitrate counts as 0.
            // Higher bitrates keep their dimensions and are still re-encoded.
            if (bitrate <= 1440 * 1600) {
                log("不压缩 ,直接发送")
                return null
            }
            targetW = w
            targetH = h
        }

        // 旋转90/270度时宽高互换
        if (rotation != null && (rotation.toInt() == 90 || rotation.toInt() == 270)) {
            val temp = targetH
            targetH = targetW
            targetW = temp
        }

        log("computeOutputSize w = $w, h = $h, outW = $targetW, outH = $targetH")
        return Size(targetW, targetH)
    }

    fun log(v: String) {
        Mloger.d("视频压缩中: $v")
    }

    override fun add() {
    }
}
