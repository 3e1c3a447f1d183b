/*
 * Player contract: prepare with an IMediaSource, then start, pause or stop; exoPlayer, progress
 * listeners, resume and seekTo default to null or no-ops.
 */
package com.jallalia.module.im.utils.audioplay

import com.google.android.exoplayer2.SimpleExoPlayer

interface IPlayer {
    val isPlayIng: Boolean
        get() = false

    val exoPlayer: SimpleExoPlayer?
        get() = null

    fun prepare(source: IMediaSource)

    fun addExoProgressListener() {
    }

    fun removeExoProgressListener() {
    }

    fun start()

    fun stop()

    fun pause()

    fun resume() {}

    fun isNowPlaying(path: String?): Boolean

    fun seekTo(ms: Long) {

    }

    //切换听筒扬声器
    fun changePlayMode(mode: Boolean)
    fun replay()
}
