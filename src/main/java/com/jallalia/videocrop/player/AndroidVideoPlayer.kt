/*
 * Plays a media path through an Android MediaPlayer drawn into a given SurfaceView, behind the
 * VideoPlayer interface. initPlayer must run before setupPlayer, which only configures an existing
 * player; initPlayer's surface callbacks attach the display and record whether the surface exists.
 * Start requests are deferred while a seek is in flight or the surface is not yet created, and
 * resumed by the seek-complete or surface-created callbacks. Seeks are serialized through a queue
 * whose head is the running seek. The SurfaceView is resized, centered, to the largest box of the
 * video's aspect ratio that fits its measured size.
 */
package com.jallalia.videocrop.player

import android.media.MediaPlayer
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.jallalia.videotool.player.VideoPlayer
import com.tencent.mars.xlog.Mloger
import java.util.ArrayDeque
import kotlin.math.ceil

class AndroidVideoPlayer : VideoPlayer {
    /**
     * Guards mSeekQueue and mMarkStartOnSeekComplete, which are touched both by callers and by
     * MediaPlayer callbacks.
     */
    private val mSeekLock = Object()

    private val mSurfaceView: SurfaceView

    private var mMediaPlayer: MediaPlayer? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mSurfaceHolder: SurfaceHolder? = null

    // 等待surface创建好之后, 则进行mark start操作, 一般在surface创建之前调用start才会有用
    private var mMarkStartOnSurfaceCreated = false

    /**
     * Becomes true in surfaceCreated and false in surfaceDestroyed; start() checks it to decide
     * whether to start now or defer.
     */
    private var mSurfaceViewCreated = false

    /**
     * Set when start() is called while a seek is queued; the seek-complete handler consumes it
     * once the queue has drained.
     */
    private var mMarkStartOnSeekComplete = false;

    private var mCompletionListener: MediaPlayer.OnCompletionListener? = null

    private var mSeekCompletedListener: MediaPlayer.OnSeekCompleteListener? = null

    /**
     * Holds the running seek at its head plus at most one pending target, so it never exceeds two
     * entries.
     */
    private val mSeekQueue = ArrayDeque<Long>()

    /**
     * Ignores zero dimensions, which mean no video size is known yet; otherwise it fixes the
     * surface buffer to the video size and resizes the view.
     */
    private val mSizeChangedListener = MediaPlayer.OnVideoSizeChangedListener { mp, width, height ->
        mVideoWidth = mp.getVideoWidth()
        mVideoHeight = mp.getVideoHeight()

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mSurfaceHolder?.setFixedSize(mVideoWidth, mVideoHeight)
            changeVideoSize()
        }
    }

    constructor(mSurfaceView: SurfaceView) : super() {
        this.mSurfaceView = mSurfaceView
    }

    override fun enableFramePreviewMode() {

    }

    override fun setupPlayer(mediaPath: String) {
        // Waits for the first layout that gives the view a nonzero measured size, resizes once,
        // then unregisters itself.
        mSurfaceView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val videoWidth = mSurfaceView.measuredWidth
                val videoHeight = mSurfaceView.measuredHeight
                if (videoWidth != 0 && videoHeight != 0) {
                    changeVideoSize()
                    mSurfaceView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })

        mMediaPlayer?.apply {
            setDataSource(mediaPath)
            prepare()

            setOnPreparedListener { mp -> mp.start() }
            setOnCompletionListener { mp ->
                mCompletionListener?.onCompletion(this)
            }

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            setOnErrorListener { mp, what, extra ->
                Mloger.d("MediaPlayer onError what($what), extra($extra)")
                true
            }

            // The external listener hears of every completed seek, including seeks whose target
            // was later superseded.
            setOnSeekCompleteListener { mp ->
                Mloger.d("check ==> seekComplete() called, ${mp.currentPosition}");
                mSeekCompletedListener?.onSeekComplete(this)
                synchronized(mSeekLock) {
                    if (mSeekQueue.isEmpty()) {
                        if (mMarkStartOnSeekComplete) {
                            mMarkStartOnSeekComplete = false
                            this@apply.start()
                        }
                    } else {
                        // Drops the finished seek; for example, queue [1000, 3000] becomes [3000]
                        // and 3000 is sought next, while a deferred start waits until the queue is
                        // empty.
                        mSeekQueue.removeFirst()
                        if (!mSeekQueue.isEmpty()) {
                            val firstElement = mSeekQueue.first()
                            callMediaPlayerSeek(firstElement)
                        } else if (mMarkStartOnSeekComplete) {
                            mMarkStartOnSeekComplete = false
                            this@apply.start()
                        }
                    }
                }
            }

            setOnVideoSizeChangedListener(mSizeChangedListener)
        }
    }

    override fun initPlayer() {
        val player = MediaPlayer()
        val sfHolder = mSurfaceView.holder

        // mSurfaceHolder is only set in surfaceChanged, so a player created after that is attached
        // to the last known holder at once.
        mSurfaceHolder?.run { player.setDisplay(mSurfaceHolder) }

        sfHolder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // surface 已经创建, 进行mark start操作
                mSurfaceViewCreated = true
                if (mMarkStartOnSurfaceCreated) {
                    mMarkStartOnSurfaceCreated = false
                    mMediaPlayer?.start()
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                // Attaches the display to the player created in this call, which is captured here
                // rather than read from mMediaPlayer.
                player.setDisplay(holder)
                mSurfaceHolder = holder
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mSurfaceViewCreated = false
            }

        })

        mMediaPlayer = player
    }

    /**
     * Cancels both deferred starts so that a finishing seek or a newly created surface does not
     * resume playback after the pause.
     */
    override fun pause() {
        if (mMarkStartOnSeekComplete) {
            mMarkStartOnSeekComplete = false
        }
        mMarkStartOnSurfaceCreated = false
        mMediaPlayer?.pause()
    }

    /**
     * Never starts while a seek is queued, because the seek-complete handler starts playback once
     * the queue drains; without a surface, the start waits for surfaceCreated instead.
     */
    override fun start() {
        synchronized(mSeekLock) {
            if (!mSeekQueue.isEmpty()) {
                mMarkStartOnSeekComplete = true
            }else {
                mMediaPlayer?.run {
                    if (mSurfaceViewCreated) {
                        start()
                    } else {
                        mMarkStartOnSurfaceCreated = true
                    }
                }
            }
        }
    }


    /**
     * Example: a seek to 1000 runs at once, 2000 then waits behind it, and 3000 replaces 2000, so
     * only the newest target follows the running seek.
     */
    override fun seekToPosition(position: Long) {
        Mloger.d("check ==> seekToPosition() called with: position = $position");
        val canSeek: Boolean
        synchronized(mSeekLock) {
            if (mSeekQueue.size == 0) {
                canSeek = true
                // the running seek stays at the head of the queue until it completes
                mSeekQueue.add(position)
            } else {
                canSeek = false
                if (mSeekQueue.size > 1) {
                    mSeekQueue.removeLast();
                }
                mSeekQueue.add(position)
            }
        }
        if (canSeek) {
            callMediaPlayerSeek(position);
        }
    }

    private fun callMediaPlayerSeek(position: Long) {
        // SEEK_CLOSEST lands on the frame nearest the position rather than on a sync frame.
        mMediaPlayer?.seekTo(position, MediaPlayer.SEEK_CLOSEST)
    }

    /**
     * Returns zero before initPlayer has created a player.
     */
    override val playerCurrentPosition: Int get() {
        return mMediaPlayer?.currentPosition ?: 0
    }

    override fun setPlaySpeed(speed: Float) {
        setMediaPlayerSpeed(speed)
    }

    /**
     * Setting a nonzero speed can start a MediaPlayer, so a player that was not playing is paused
     * again afterward.
     */
    private fun setMediaPlayerSpeed(speed: Float) {
        mMediaPlayer?.run {
            if (isPlaying) {
                playbackParams = playbackParams.setSpeed(speed)
                start()
            } else {
                playbackParams = playbackParams.setSpeed(speed)
                pause()
            }
        }
    }

    /**
     * stop and reset return the player to its idle state without releasing it; clearing the queue
     * keeps stale seeks and deferred starts from running afterward.
     */
    override fun releasePlayer() {
        mMediaPlayer?.stop()
        mMediaPlayer?.reset()
        synchronized(mSeekLock) {
            mSeekQueue.clear()
            mMarkStartOnSeekComplete = false
        }
    }

    override val isPlaying: Boolean get() {
        return mMediaPlayer?.isPlaying ?: false
    }

    override val duration: Int get() {
        return mMediaPlayer?.duration ?: 0
    }

    /**
     * Returns unchanged until both the view is measured and the video size is known. Example: a
     * 1280x720 video in a 640x640 view gives scale max(2.0, 1.125) = 2.0, so the view becomes
     * 640x360 and centered; ceil rounds fractional sides up.
     */
    private fun changeVideoSize() {
        val videoWidth = mMediaPlayer!!.videoWidth
        val videoHeight = mMediaPlayer!!.videoHeight

        //SurfaceView的大小
        val surfaceWidth = mSurfaceView.measuredWidth
        val surfaceHeight = mSurfaceView.measuredHeight
        if (surfaceWidth == 0 || surfaceHeight == 0 || videoWidth == 0 || videoHeight == 0) return

        //根据视频的属性调整SurfaceView的大小
        val scale = Math.max(
            videoWidth.toFloat() / surfaceWidth.toFloat(),
            videoHeight.toFloat() / surfaceHeight.toFloat()
        )

        val surfaceViewWidth = ceil(videoWidth / scale.toDouble()).toInt()
        val surfaceViewHeight = ceil(videoHeight / scale.toDouble()).toInt()

        //根据需要设置SurfaceView的宽和高
        val lp = FrameLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight)
        lp.gravity = Gravity.CENTER

        mSurfaceView.layoutParams = lp
    }

    /**
     * Values come from the last size-change callback and stay 0 until it reports one.
     */
    fun obtainVideoWidth(): Int {
        return mVideoWidth
    }

    fun obtainVideoHeight(): Int {
        return mVideoHeight
    }

    fun setCompletionListener(l: MediaPlayer.OnCompletionListener) {
        mCompletionListener = l
    }

    fun setOnSeekCompleteListener(l: MediaPlayer.OnSeekCompleteListener) {
        mSeekCompletedListener = l
    }
}
