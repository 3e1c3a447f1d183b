/*
 * Reads facts from a local video file with a MediaMetadataRetriever that is created per call and
 * released in a finally block. The duration helper returns null when the optional existence check
 * fails or the file has no duration entry. The thumbnail helper checks existence first and returns
 * null if the file is missing.
 */
package com.jallalia.videotool.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import com.tencent.mars.xlog.Mloger

import java.io.File

/**
 * 视频相关工具类
 */
class MediaVideoUtils {
    companion object {
        /**
         * 获取视频时长
         */
        fun getVideoTotalTime(videoFilePath: String, checkFileExist: Boolean = false): Long? {
            // The existence check runs only when checkFileExist is true. Otherwise a missing file
            // goes straight to setDataSource, and any exception it throws reaches the caller.
            if (checkFileExist && !File(videoFilePath).exists()) {
                Mloger.e("视频文件不存在")
                return null
            }
            // 使用MediaMetadataRetriever获取视频时长
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoFilePath)
                // The duration metadata is a numeric string in milliseconds. A missing key gives
                // null through the safe call, but text that does not parse makes toLong throw.
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
            } finally {
                // Runs whether setDataSource or extraction succeeds or throws, so the retriever's
                // native resources are always freed before returning or propagating.
                retriever.release()
            }
        }

        /**
         * 获取视频关键帧截图
         * @param videoFile 要截图的视频文件
         * @param timeAt 要截图的时间（单位：微秒，1秒等于1_000_000微秒）
         * @return 如果成功获取到Bitmap则返回Bitmap对象，否则返回null
         */
        fun getVideoThumbnail(videoFile: File, timeAt: Long): Bitmap? {
            if (!videoFile.exists()) {
                Mloger.e("视频文件不存在")
                return null
            }
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoFile.absolutePath)
                // The single-argument getFrameAtTime looks for a sync (key) frame near timeAt
                // rather than the exact frame, and may itself return null.
                return retriever.getFrameAtTime(timeAt)
            } finally {
                retriever.release()
            }
        }
    }
}
