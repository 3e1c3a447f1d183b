/*
 * Plays one IMediaSource at a time through an ExoPlayer that prepareRealAudio creates when none
 * exists, and reports actions, duration, progress and errors back to that source. prepare must
 * come first: it sends STOP to the previous source, builds the media for the new path and leaves
 * playWhenReady false, so sound starts only with start. The STATE_READY and STATE_ENDED callbacks
 * record the duration and finish playback. Progress is polled by a Runnable on the main-thread
 * Handler, which start, resume and replay post and pause removes. stop and playback end both
 * release the ExoPlayer and set it to null, so the next prepare builds a new one.
 */
package com.jallalia.lib.file.player

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.file.R
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.SPUtils
import kotlin.math.min

class AppExo3100Player : IPlayer, Player.EventListener {
    /**
     * Every use is null-safe, so calls made before prepare or after release leave playback
     * unchanged.
     */
    private var mExoPlayer: SimpleExoPlayer? = null

    override fun getExoPlayer(): SimpleExoPlayer? {
        return mExoPlayer
    }

    /**
     * Receives every callback; set by prepare and cleared by stop and on STATE_ENDED, so a
     * finished source hears nothing more.
     */
    var mediaSource: IMediaSource? = null
    /**
     * Loaded from SPUtils on each prepare and applied through changePlayMode.
     */
    var isCallInMode = false

    val NOT_SET_POSITION: Long = -1
    /**
     * Reset to NOT_SET_POSITION before each prepare, so STATE_READY reports the duration again for
     * the new source.
     */
    var duration: Long = NOT_SET_POSITION
    /**
     * Last position requested through seekTo; prepare resets it to NOT_SET_POSITION.
     */
    var currentPosition: Long = NOT_SET_POSITION
    private val MAX_POSITION_FOR_SEEK_TO_PREVIOUS = 3000L

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        LogUtil.d("onPlayerStateChanged = $playWhenReady $playbackState")
        when (playbackState) {
            Player.STATE_READY -> {
                // READY fires again after seeks and buffering, and this guard reports the duration
                // only once per prepare; a value that is not positive leaves the guard open for a
                // later READY.
                if (duration <= 0L) {
                    duration = mExoPlayer?.duration ?: 0
                    mediaSource?.duration(duration)
                }

            }
            Player.STATE_ENDED -> {
                // Releases first, then sends COMPLETE instead of STOP, then clears the source so
                // no later callback reaches it.
                stopWithoutCallback()
                mediaSource?.onAction(AudioAction.COMPLETE)
                mediaSource = null
            }

        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // Both error codes are always 0 and the message is a string resource; the player is not
        // released here.
        mediaSource?.error(0, 0, StringUtils.getString((R.string.file_play_error)))
        LogUtil.e("开始播放---setOnErrorListener $error ")
    }

    override fun start() {
        LogUtil.d("start")
        mExoPlayer?.playWhenReady = true
        // Posting the Runnable starts the progress polling loop, which updateProgress re-posts by
        // itself.
        mMainHandler.post(updateProgressAction)
        mediaSource?.onAction(AudioAction.START)
    }

    override fun resume() {
        super.resume()
        mExoPlayer?.playWhenReady = true
        mediaSource?.onAction(AudioAction.RESUME)
        mMainHandler.post(updateProgressAction)
    }

    override fun stop() {
        LogUtil.d("stop")
        // STOP goes out before the release so the source still holds the current reference when it
        // is told.
        mediaSource?.onAction(AudioAction.STOP)
        stopWithoutCallback()
        mediaSource = null
    }

    private fun stopWithoutCallback() {
        mExoPlayer?.playWhenReady = false
        // Removing the listener and the pending Runnable before release stops further callbacks
        // and polling against a released player.
        mExoPlayer?.stop(true)
        mExoPlayer?.removeListener(this)
        mMainHandler.removeCallbacks(updateProgressAction)
        mExoPlayer?.release()
        mExoPlayer = null
    }

    override fun replay() {
        mExoPlayer?.playWhenReady = true
        mExoPlayer?.seekTo(0)
        mMainHandler.post(updateProgressAction)
        mediaSource?.onAction(AudioAction.REPLAY)
    }

    override fun pause() {
        LogUtil.d("pause")
        mExoPlayer?.playWhenReady = false
        mMainHandler.removeCallbacks(updateProgressAction)
        mediaSource?.onAction(AudioAction.PAUSE)
    }

    override fun isNowPlaying(path: String?): Boolean {
        if (mediaSource != null && path != null) {
            // A null path or no current source always yields false.
            return TextUtils.equals(mediaSource?.getPath(), path)
        }
        return false
    }

    override fun changePlayMode(mode: Boolean) {
        // true selects voice-communication usage with speech content, false selects media with
        // music; the second argument false keeps ExoPlayer from handling audio focus.
        mExoPlayer?.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(if (mode) C.USAGE_VOICE_COMMUNICATION else C.USAGE_MEDIA)
                .setContentType(if (mode) C.CONTENT_TYPE_SPEECH else C.CONTENT_TYPE_MUSIC)
                .build(), false
        )
    }

    override fun prepare(source: IMediaSource) {
        // The player is not released here; prepareRealAudio reuses it if it still exists.
        mediaSource?.onAction(AudioAction.STOP)
        mediaSource = source
        currentPosition = NOT_SET_POSITION
        prepareRealAudio()
    }

    override fun seekTo(ms: Long) {
        LogUtil.d("seekTo $ms")
        mExoPlayer?.seekTo(ms)
        currentPosition = ms
    }

    private fun prepareRealAudio() {
        if (null == mExoPlayer) {
            mExoPlayer =
                    SimpleExoPlayer.Builder(BaseApp.instance()).setTrackSelector(DefaultTrackSelector(BaseApp.instance())).build()
        }
        // stop(true) drops any previously prepared media before the new one is set.
        mExoPlayer?.stop(true)
        mExoPlayer?.playWhenReady = false
        mExoPlayer?.addListener(this)
        isCallInMode = SPUtils.get("im", "voice_type",  false)
        changePlayMode(isCallInMode)

        val mediaDataSourceFactory =
                DefaultDataSourceFactory(BaseApp.instance(), "audio/mpeg")
        // Constant bitrate seeking lets files without a seek table, such as many MP3s, still be
        // seeked approximately.
        val extractorsFactory = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)

        val concatenatingMediaSource = ConcatenatingMediaSource()
        val mediaSource1 = ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
        // If prepare() returns EMPTY_FILE, which is the default, the path comes from getPath(); a
        // source that returns a real File plays that file's path instead.
        val path =
                if (mediaSource?.prepare() == IMediaSource.EMPTY_FILE) mediaSource?.getPath() else mediaSource?.prepare()?.path


        //第一首歌
        concatenatingMediaSource.addMediaSource(mediaSource1.createMediaSource(Uri.parse(path)))
        ProgressiveMediaSource.Factory(
                mediaDataSourceFactory
        ).createMediaSource(
                Uri.parse("asset:///play_completed.mp3")
        )


        duration = NOT_SET_POSITION
        // Loading starts now, but because playWhenReady is false, playback waits for start.
        mExoPlayer?.prepare(concatenatingMediaSource)
    }


    /* ************* progress code ***********************/

    private var timeBarMinUpdateIntervalMs = 0
    /**
     * Upper bound, in milliseconds, on the delay between progress updates.
     */
    private val MAX_UPDATE_INTERVAL_MS = 50L
    private var updateProgressAction: Runnable = Runnable { updateProgress() }
    private val mHandlerThread = HandlerThread("ExoProgress")
    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun removeExoProgressListener() {
        super.removeExoProgressListener()
        LogUtil.d("removeExoProgressListener")
        mMainHandler.removeCallbacks(updateProgressAction)
    }

    override fun addExoProgressListener() {
        super.addExoProgressListener()
        LogUtil.d("addExoProgressListener")
        mMainHandler.post(updateProgressAction)
    }

    private fun startHandlerThread() {
        try {
            if (!mHandlerThread.isAlive) {
                mHandlerThread.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateProgress() {
        var currentProgress = 0L
        if (null != mExoPlayer) {
            currentProgress = mExoPlayer?.currentPosition ?: 0

            // A position of 0, as right after prepare, is never reported.
            if (currentProgress != 0L) {
                mediaSource?.onProgressUpdate(currentProgress)
            }
        }

        // Removing before rescheduling keeps at most one pending update, even when start, resume
        // and addExoProgressListener have all posted.
        mMainHandler.removeCallbacks(updateProgressAction)

        // Schedule an update if necessary.
        val playbackState: Int = mExoPlayer?.playbackState ?: Player.STATE_IDLE
        // A null player reads as IDLE, so the loop stops here until start, resume, replay or
        // addExoProgressListener posts it again.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            return
        }
        var delayMs: Long
        if (mExoPlayer?.playWhenReady == true && playbackState == Player.STATE_READY) {
            // Aligns the next tick to the next 50 ms step of media time: at 1234 ms, 50 - 34 gives
            // 16 ms.
            delayMs = MAX_UPDATE_INTERVAL_MS - currentProgress % MAX_UPDATE_INTERVAL_MS
            delayMs = min(delayMs, MAX_UPDATE_INTERVAL_MS)
            val playbackSpeed: Float = mExoPlayer?.getPlaybackParameters()?.speed ?: 0F
            if (playbackSpeed > 0) {
                // The delay is converted to wall-clock time, so at speed 2.0 the 16 ms becomes 8
                // ms.
                delayMs = (delayMs / playbackSpeed).toLong()
            } else {
                delayMs = MAX_UPDATE_INTERVAL_MS
            }
        } else {
            delayMs = MAX_UPDATE_INTERVAL_MS
        }
        // Clamped between timeBarMinUpdateIntervalMs, which is 0, and 50 ms.
        delayMs = Util.constrainValue(
            delayMs,
            timeBarMinUpdateIntervalMs.toLong(),
            MAX_UPDATE_INTERVAL_MS
        )
        mMainHandler.postDelayed(updateProgressAction, delayMs)
    }

    /* ************* progress code ***********************/

}
