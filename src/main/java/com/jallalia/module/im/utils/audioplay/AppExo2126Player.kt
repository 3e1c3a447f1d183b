/*
 * Plays one chat voice clip at a time through a single reused ExoPlayer and reports lifecycle
 * actions and progress to the current IMediaSource. prepare() hands the old source STOP, stores
 * the new one, picks the audio stream, and gives ExoPlayer a concatenating source built from the
 * clip's path. start() then sets playWhenReady and begins a progress loop on the main-thread
 * handler, which reschedules itself until the player is ended or idle. A non-null mediaSource is
 * the shared "playing" state: stop() and the STATE_ENDED callback both clear it after sending
 * their action.
 */
package com.jallalia.module.im.utils.audioplay

import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.setAudioStreamType
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.jallalia.lib.app.BaseApp
import com.jallalia.module.im.R
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class AppExo2126Player : IPlayer, Player.EventListener {
    private var mExoPlayer: SimpleExoPlayer? = null
    /**
     * Recomputed on each prepare. It is true only when the source asks for call-in mode and the
     * "voice_type" flag in the "im" preferences is also true.
     */
    var isCallInMode = false

    /**
     * Set from prepare until stop or the end of playback. A paused clip keeps it set, so it still
     * counts as playing.
     */
    var mediaSource: IMediaSource? = null

    override val exoPlayer: SimpleExoPlayer?
        get() = mExoPlayer

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Mloger.d("onPlayerStateChanged = $playWhenReady $playbackState")
        // Teardown runs before COMPLETE, so the listener and progress ticks are gone by the time
        // the source reacts. The source receives COMPLETE instead of STOP.
        if (playbackState == Player.STATE_ENDED) {
            AppEndPlayer.play()
            stopWithoutCallback()
            mediaSource?.onAction(AudioAction.COMPLETE)
            mediaSource = null
        }
    }


    override fun onPlayerError(error: ExoPlaybackException) {
        // Codes are always 0, 0 with a localized message. mediaSource is not cleared here, so
        // isPlayIng stays true after an error.
        mediaSource?.error(0, 0, Utils.getContext().getString(R.string.im_voice_play_error))
        Mloger.e("开始播放---setOnErrorListener $error ")
    }

    override fun start() {
        mExoPlayer?.playWhenReady = true
        // The player must already hold prepared media. A duplicate post of the tick does no harm,
        // because updateProgress removes pending ticks before it reschedules.
        mMainHandler.post(updateProgressAction)
        mediaSource?.onAction(AudioAction.START)
    }

    override fun resume() {
        super.resume()
        mExoPlayer?.playWhenReady = true
        mMainHandler.post(updateProgressAction)
        mediaSource?.onAction(AudioAction.RESUME)
    }

    override fun stop() {
        // STOP is sent while the source is still set, and only then is it dropped.
        mediaSource?.onAction(AudioAction.STOP)
        stopWithoutCallback()
        mediaSource = null
    }

    private fun stopWithoutCallback() {
        // stop(true) resets the player and discards its media, so playing again needs a new
        // prepare(). The listener removed here is added back in prepareRealAudio.
        mExoPlayer?.stop(true)
        mExoPlayer?.removeListener(this)
        mMainHandler.removeCallbacks(updateProgressAction)
    }

    override fun replay() {
        mExoPlayer?.playWhenReady = true
        // Rewinds to 0 with playWhenReady set. Unlike start(), it posts no progress tick.
        mExoPlayer?.seekTo(0)
        mediaSource?.onAction(AudioAction.REPLAY)
    }

    override fun pause() {
        Mloger.d("pause")
        mExoPlayer?.playWhenReady = false
        // Pending ticks are cleared, so no progress is reported while paused. mediaSource stays
        // set.
        mMainHandler.removeCallbacks(updateProgressAction)
        mediaSource?.onAction(AudioAction.PAUSE)
    }

    override fun isNowPlaying(path: String?): Boolean {
        return mediaSource != null && path != null && TextUtils.equals(mediaSource?.path, path)
    }

    override val isPlayIng: Boolean get() {
        return mediaSource != null
    }

    override fun changePlayMode(mode: Boolean) {
        // true selects STREAM_VOICE_CALL and false selects STREAM_MUSIC.
        mExoPlayer?.setAudioStreamType(if (!mode) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL)
    }

    override fun prepare(source: IMediaSource) {
        mediaSource?.onAction(AudioAction.STOP)
        mediaSource = source
        // NOT_SET_POSITION (-1) marks that no seek has happened for this clip.
        this.currentPosition = NOT_SET_POSITION
        prepareRealAudio()
    }

    override fun seekTo(ms: Long) {
        Mloger.d("seekTo $ms")
        mExoPlayer?.seekTo(ms)
        // Records the last requested seek target, not the live playback position.
        currentPosition = ms
    }


    private fun prepareRealAudio() {
        // Created once and reused for every later clip.
        if (mExoPlayer == null) {
            mExoPlayer =
                ExoPlayerFactory.newSimpleInstance(BaseApp.instance(), DefaultTrackSelector())
        }
        mExoPlayer?.stop(true)
        // Prepared paused, so the player only buffers here. Sound begins at start().
        mExoPlayer?.playWhenReady = false
        mExoPlayer?.addListener(this)
        // 听筒模式时走通话模式
        isCallInMode = if (mediaSource?.isCallInMode() == true) {
            SPUtils.get("im", "voice_type", false)
        } else {
            false
        }
        changePlayMode(isCallInMode)
        val defaultDataSourceFactory =
            DefaultDataSourceFactory(BaseApp.instance(), MimeTypes.AUDIO_MPEG)
        val extractorsFactory =
            DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
        // 拼接音频, 添加新音频到结尾
        val mediaSource =
            ConcatenatingMediaSource()
        // When prepare() returns IMediaSource.EMPTY_FILE, the source's own path is used. Otherwise
        // prepare() is called a second time and the returned object's path is used.
        val path =
            if (this.mediaSource?.prepare() == IMediaSource.EMPTY_FILE) this.mediaSource?.path else this.mediaSource?.prepare()?.path
        // The concatenating source holds a single child here.
        mediaSource.addMediaSource(
            ExtractorMediaSource.Factory(defaultDataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(Uri.parse(path))
        )
        val endAudio = Uri.parse("asset:///play_completed.mp3")
        val ap = ExtractorMediaSource.Factory(defaultDataSourceFactory).createMediaSource(endAudio)
        // 设置音频文件，准备就绪
        mExoPlayer?.prepare(mediaSource)
    }

    override fun removeExoProgressListener() {
        // Stops UI progress ticks without touching playback.
        super.removeExoProgressListener()
        Mloger.d("removeExoProgressListener")
        mMainHandler.removeCallbacks(updateProgressAction)
    }

    override fun addExoProgressListener() {
        super.addExoProgressListener()
        Mloger.d("addExoProgressListener")
        // Restarts the tick loop. The loop only continues while the player is not ended or idle.
        mMainHandler.post(updateProgressAction)
    }


    //开始线程
    private val mHandlerThread = HandlerThread("ExoProgress")

    //进度条线程
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so removeCallbacks can find and cancel the pending tick.
     */
    private var updateProgressAction = Runnable { updateProgress() }


    private fun startHandlerThread() {
        try {
            if (!mHandlerThread.isAlive) {
                mHandlerThread.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //进度
    val NOT_SET_POSITION = -1L
    /**
     * -1 until seekTo is called, and reset by each prepare.
     */
    var currentPosition :Long = NOT_SET_POSITION

    //进度条毫秒数
    private val MAX_POSITION_FOR_SEEK_TO_PREVIOUS: Long = 3000
    /**
     * Lower bound of the delay clamp. At 0, a computed delay of 0 ms is allowed.
     */
    private var timeBarMinUpdateIntervalMs = 0
    private val MAX_UPDATE_INTERVAL_MS: Long = 50
    /**
     * Delay example: position 1234 gives 1234 % 50 = 34, so 50 − 34 = 16 ms. At speed 1 the delay
     * is 16 ms, at speed 2 it is 8 ms, and the clamp to [0, 50] leaves both unchanged. At position
     * 1250 the delay is 50 ms.
     */
    private fun updateProgress() {
        var position: Long = 0
        position = mExoPlayer?.currentPosition ?: 0
        // Position 0 is never reported, so the first tick after start usually sends nothing.
        if (position != 0L) {
            mediaSource?.onProgressUpdate(position)
        }
        // Keeps at most one tick pending before scheduling the next.
        mMainHandler.removeCallbacks(updateProgressAction)
        val playbackState = mExoPlayer?.playbackState ?: Player.STATE_IDLE
        if (playbackState == Player.STATE_READY && mExoPlayer?.playWhenReady == true) {
            // Work out how long until the player position next rounds to a whole multiple of
            // MAX_UPDATE_INTERVAL_MS, according to the current playback speed.
            val mediaTimeDelayMs = MAX_UPDATE_INTERVAL_MS - position % MAX_UPDATE_INTERVAL_MS
            val mediaTimeUntilNextFullPercentMs =
                MAX_UPDATE_INTERVAL_MS.coerceAtMost(mediaTimeDelayMs)

            // A missing player or a non-positive speed yields 0, which falls back to the fixed 50
            // ms delay.
            val speed = if ((mExoPlayer?.playbackParameters?.speed ?: 0f) > 0)
                mExoPlayer?.playbackParameters?.speed ?: 0f
            else
                0f
            val delayMs = if (speed > 0) {
                (mediaTimeUntilNextFullPercentMs / speed).toLong()
            } else {
                MAX_UPDATE_INTERVAL_MS
            }
            mMainHandler.postDelayed(
                updateProgressAction,
                Util.constrainValue(
                    delayMs,
                    timeBarMinUpdateIntervalMs.toLong(),
                    MAX_UPDATE_INTERVAL_MS
                )
            )
        } else if (playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {
            mMainHandler.postDelayed(updateProgressAction, MAX_UPDATE_INTERVAL_MS)
        }
    }

}
