/*
 * A lazy singleton that forwards every playback call to one IPlayer. That player is created as
 * AppExo3100Player on the first prepare and kept for the rest of the process. Calls made before
 * the first prepare do nothing, and isPlayingByPath then returns false.
 */
package com.jallalia.lib.file.player

import com.google.android.exoplayer2.SimpleExoPlayer

class FileAudioPlayer {
    companion object {
        val SPEAKER = 0
        val MODE_IN_CALL = 1
        val HEADSET = 2
        val BLUETOOTH_HEADSET = 3

        val instance: FileAudioPlayer by lazy { FileAudioPlayer() }
    }

    private var mIPlayer: IPlayer? = null
    var isCallInMode = false

    fun prepare(source: IMediaSource) {
        if (mIPlayer == null) {
            mIPlayer = AppExo3100Player()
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

    /**
     * The value is forwarded unchanged, and AppExo3100Player passes it to ExoPlayer as
     * milliseconds.
     */
    fun seekTo(seconds: Long) {
        mIPlayer?.seekTo(seconds)
    }

    fun getExoPlayer(): SimpleExoPlayer? {
        return mIPlayer?.getExoPlayer()
    }

    fun changePlayMode(isMode: Boolean) {
        mIPlayer?.changePlayMode(isMode)
    }

    fun isPlayingByPath(path: String?): Boolean {
        return mIPlayer?.isNowPlaying(path) ?: false
    }

    fun removeExoProgressListener() {
        mIPlayer?.removeExoProgressListener()
    }

    fun addExoProgressListener() {
        mIPlayer?.addExoProgressListener()
    }
}
