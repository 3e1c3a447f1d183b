/*
 * Takes one frame from a video on the IO dispatcher and scales it so the longer side matches the
 * target size. It then compresses the frame as JPEG to savePath and returns the path with the
 * scaled size. Missing width or height metadata makes parseInt throw, but the retriever is still
 * released in finally.
 */
package com.jallalia.lib.extend

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.jallalia.utlis.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取视频缩略图
 */
suspend fun getVideoSnapshot(videoPath: String, savePath: String, quality: Int = 30, frameTimeUs : Long = 0, scaleWidth : Float = 960f, scaleHeight : Float = 960f) = withContext(Dispatchers.IO){
    val mediaMetadataRetriever = MediaMetadataRetriever()
    try {
    mediaMetadataRetriever.setDataSource(videoPath)
    val videoHeight = Integer.parseInt(
        mediaMetadataRetriever.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
        )
    )
    val videoWidth = Integer.parseInt(
        mediaMetadataRetriever.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
        )
    )
    val videoRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
    // 按宽高中较大的那一个计算缩放比例
    val scale = if (videoWidth < videoHeight) {
        scaleHeight / videoHeight.toFloat()
    } else {
        scaleWidth / videoWidth.toFloat()
    }
    // For a 1920x1080 video with the defaults, scale is 960 / 1920 = 0.5, giving 960x540.
    val width = (videoWidth * scale).toInt()
    val height = (videoHeight * scale).toInt()
    // 保存图片
    ImageUtils.save(
        ImageUtils.compressByQuality(  // 压缩质量
            ImageUtils.compressByScale( // 按比例压缩
                if (frameTimeUs == 0L) mediaMetadataRetriever.getFrameAtTime() else mediaMetadataRetriever.getFrameAtTime(frameTimeUs),
                if (videoRotation == "90") height else width,
                if (videoRotation == "90") width else height, true
            ),
            quality, true
        ),
        savePath,
        Bitmap.CompressFormat.JPEG, true
    )
    return@withContext ImageInfo(savePath,width,height)
    } finally {
        mediaMetadataRetriever.release()
    }
}
