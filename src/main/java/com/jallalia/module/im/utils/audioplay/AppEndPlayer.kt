/*
 * Plays the bundled play_completed.mp3 asset through a single shared ExoPlayer. The first play()
 * creates the player, registers this object as its listener and prepares the asset. A later play()
 * made while the player still exists only seeks back to the start. When playback reaches
 * STATE_ENDED, the listener releases the player and clears the field, so the next play() builds a
 * new one.
 */
package com.jallalia.module.im.utils.audioplay

import android.net.Uri
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.jallalia.lib.app.BaseApp

object AppEndPlayer : Player.EventListener {


    /**
     * The field is null both before the first play() and after each release().
     */
    private var mExoPlayer: SimpleExoPlayer? = null

    fun play() {
        init()
        mExoPlayer?.playWhenReady = true
    }

    private fun init() {
        if (mExoPlayer == null) {
            //创建播放器
            mExoPlayer =
                ExoPlayerFactory.newSimpleInstance(BaseApp.instance(), DefaultTrackSelector())
            // The player is registered as its own listener so it can release itself when playback
            // ends.
            mExoPlayer?.addListener(this)

            //设置播放源
            val dataSourceFactory =
                DefaultDataSourceFactory(BaseApp.instance(), "audio/mpeg")

            val concatenatingMediaSource = ConcatenatingMediaSource()
            concatenatingMediaSource.addMediaSource(
                ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(
                        Uri.parse(
                            "asset:///play_completed.mp3"
                        )
                    )
            )

            mExoPlayer?.prepare(concatenatingMediaSource)
        } else {
            // Rewinding allows the sound to be replayed without preparing the source again.
            mExoPlayer?.seekTo(0)
        }


    }

    fun release() {
        mExoPlayer?.playWhenReady = false
        // stop(true) also resets the player state before it is released.
        mExoPlayer?.stop(true)
        mExoPlayer?.release()
        mExoPlayer = null
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Ending releases the player, so each play() after a finished sound builds a fresh player.
        if (playbackState == Player.STATE_ENDED) {
            release()
        }
    }
}
