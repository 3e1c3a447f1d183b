/*
 * Provides one shared player that passes each call to an IPlayer. The player is created as
 * AppExo2126Player on the first prepare, so any call made before prepare does nothing, and the
 * status checks return false until then.
 */
package com.jallalia.module.im.utils.audioplay

import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * 单列播放器
 */
class AppAudioPlayer {
    private var mIPlayer: IPlayer? = null
    var isCallInMode = false

    companion object {
        @JvmStatic fun getSPEAKER() = SPEAKER
        @JvmStatic fun getInstance() = instance
        @get:JvmName("SPEAKER")
        val SPEAKER = 0
        val MODE_IN_CALL = 1
        val HEADSET = 2
        val BLUETOOTH_HEADSET = 3
        @get:JvmName("instance")
        val instance: AppAudioPlayer by lazy { AppAudioPlayer() }
    }

    fun prepare(source: IMediaSource) {
        if (mIPlayer == null) {
            mIPlayer = AppExo2126Player()
        }
        mIPlayer?.prepare(source)
    }


    fun start() {
        mIPlayer?.start()
    }

    fun resume() {
        mIPlayer?.resume()
    }


    fun stop() {
        mIPlayer?.stop()
    }

    fun replay() {
        mIPlayer?.replay()
    }


    fun pause() {
        mIPlayer?.pause()
    }

    fun seekTo(seconds: Long) {
        mIPlayer?.seekTo(seconds)
    }

    fun getExoPlayer(): SimpleExoPlayer? {
        return mIPlayer?.exoPlayer
    }


    fun changePlayMode(isMode: Boolean) {
        mIPlayer?.changePlayMode(isMode)
    }


    fun isPlayingByPath(path: String?): Boolean {
        // Returns false when no player exists yet, as well as when the player reports that path as
        // not playing.
        return mIPlayer?.isNowPlaying(path) ?:false
    }

    fun isPlayIng(): Boolean {
        return mIPlayer?.isPlayIng ?:false
    }

    fun removeExoProgressListener() {
        mIPlayer?.removeExoProgressListener()
    }

    fun addExoProgressListener() {
        mIPlayer?.addExoProgressListener()
    }
}
