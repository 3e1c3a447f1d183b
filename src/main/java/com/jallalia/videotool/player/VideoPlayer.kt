/*
 * Declares the playback controls a video player exposes: preparing a media path, which may throw
 * IOException, then start, pause, seek, speed, frame preview and release, plus duration, position
 * and playing state. Positions are read as Int but seeking takes a Long.
 */
package com.jallalia.videotool.player

import java.io.IOException

interface VideoPlayer {
    /**
     * 设置并准备播放器
     */
    @Throws(IOException::class)
    fun setupPlayer(mediaPath: String)

    /**
     * 初始化播放器
     */
    fun initPlayer()

    /**
     * 播放视频
     */
    fun start()

    /**
     * 暂停播放
     */
    fun pause()

    /**
     * 跳转指定位置
     */
    fun seekToPosition(position: Long)

    /**
     * 释放资源
     */
    fun releasePlayer()

    /**
     * 获取总时长
     */
    val duration: Int

    /**
     * 获取当前播放位置
     */
    val playerCurrentPosition: Int

    /**
     * 获取是否正在播放
     */
    val isPlaying: Boolean

    /**
     * 启用预览
     */
    fun enableFramePreviewMode()

    /**
     * 设置播放速度
     */
    fun setPlaySpeed(speed: Float)
}
