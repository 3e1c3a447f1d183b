/*
 * The playback operations that FileAudioPlayer forwards; resume, seekTo, the progress-listener
 * hooks and getExoPlayer default to doing nothing or returning null.
 */
package com.jallalia.lib.file.player

import com.google.android.exoplayer2.SimpleExoPlayer

interface IPlayer {
    fun prepare(source: IMediaSource)
    fun start()
    fun stop()
    fun replay()
    fun resume() {}
    fun pause()
    fun changePlayMode(mode: Boolean)
    fun isNowPlaying(path: String?): Boolean
    fun seekTo(ms: Long){}
    fun removeExoProgressListener(){}
    fun addExoProgressListener(){}

    fun getExoPlayer(): SimpleExoPlayer? {
        return null
    }
}
