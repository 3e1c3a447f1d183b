/*
 * Adapts StandardGSYVideoPlayer for a detail video with its own layout, an extra iv_start play
 * overlay and a serial-play mode. Every start route (the overlay, the start button and
 * startPlayLogic) is refused while AroProviderApi reports an RTC call in progress. Each
 * control-visibility change sends a flag to the listener from setUiChangeListener: true when
 * controls are shown, false when they are cleared or hidden. While isSerialPlay is true,
 * startPrepare and startAfterPrepared bypass the base preparation and attach the video manager to
 * this view directly. startPlayLogic clears isSerialPlay before calling the base.
 */
package com.jallalia.im.widgets.widgets.gsy

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.jallalia.im.R
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.utlis.TimeUtils
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.tencent.mars.xlog.Mloger
import moe.codeest.enviews.ENDownloadView

/**
 * des: Moment用于详情播放的视频
 */

class MoGSYDetailVideoPlayer(context: Context?, attrs: AttributeSet?) :
    StandardGSYVideoPlayer(context, attrs) {

    /**
     * Passes null attributes to the primary constructor.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Overlay play button: shown on completion, in the complete UI state and when a call blocks
     * playback; hidden once playing starts.
     */
    private var ivStart: ImageView? = null

    /**
     * Receives true when playback controls are shown and false when they are cleared or hidden.
     */
    private var mUiChangeListener: ((Boolean)-> Unit)? = null

    /**
     * Reads always return mRotate. Writes always set the backing field but reach mRotate only
     * while isSerialPlay is true.
     */
    var publicRotate: Int = 0
        get() = if (isSerialPlay) mRotate else mRotate
        set(value) {
            if (isSerialPlay) {
                mRotate = value
            }
            field = value
        }

    /**
     * Selects the direct-attach path in startPrepare and startAfterPrepared; startPlayLogic resets
     * it to false.
     */
    var isSerialPlay: Boolean = false

    init {
        ivStart = findViewById(R.id.iv_start)
        ivStart?.setOnClickListener {
            startPlayLogic()
        }
    }

    override fun startPlayLogic() {
        Mloger.d("--------------------播放视频")
        val iCallProvider = AroProviderApi.getCallApi()
        // During an RTC call the start is refused and the overlay is left visible.
        if (iCallProvider != null && iCallProvider.isRtcCallIng()) {
            ivStart?.visible()
            return
        }
        // A direct start always takes the base preparation path, never the serial one.
        isSerialPlay = false
        ivStart?.gone()

        super.startPlayLogic()
    }

    override fun getLayoutId(): Int {
        return R.layout.player_mo_gsy_detail
    }

    override fun updateStartImage() {
        ivStart?.gone()
        // The playing state gets the pause icon; every other state gets the play icon. The overlay
        // is hidden in each case.
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(com.jallalia.im.R.drawable.video_icon_suspend)
                }
                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(com.jallalia.im.R.drawable.icon_moment_play)
                }
                else -> {
                    imageView.setImageResource(com.jallalia.im.R.drawable.icon_moment_play)
                }
            }
        }
    }

    override fun setProgressAndTime(
        progress: Long,
        secProgress: Long,
        currentTime: Long,
        totalTime: Long,
        forceChange: Boolean
    ) {
        // Copied into a var because parameters are read-only and the value is replaced below.
        var secProgress = secProgress
        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, currentTime, totalTime)
        }
        // The progress listener is told before this check, so it still receives playing progress
        // when the bar or time views are missing.
        if (mProgressBar == null || mTotalTimeTextView == null || mCurrentTimeTextView == null) return
        //设置滑动进度
        if (mHadSeekTouch) return
        if (!mTouchingProgressBar) {
            // A progress of 0 is applied only when forced, so an unforced 0 leaves the bar at its
            // last value.
            if (progress != 0L || forceChange) {
                mProgressBar.progress = progress.toInt()
            }
        }
        //设置第二进度条
        secProgress =
            if (getGSYVideoManager().bufferedPercentage > 0) getGSYVideoManager().bufferedPercentage.toLong() else secProgress
        // The manager's buffered percentage wins when positive, and anything above 94 is shown as
        // full; for example, 95 becomes 100.
        if (secProgress > 94) secProgress = 100
        setSecondaryProgress(secProgress)
        //设置当前时间和总时间
        mTotalTimeTextView.text = stringForTime(totalTime.toInt())
        // A current time of 0 or less leaves the previous text in place.
        if (currentTime > 0) mCurrentTimeTextView.text = CommonUtil.stringForTime(currentTime)

        //设置底部进度
        if (mBottomProgressBar == null) return
        // The bottom bar follows the same rule as the main bar, where 0 is applied only when
        // forced.
        if (progress != 0L || forceChange) {
            mBottomProgressBar.progress = progress.toInt()
        }
        setSecondaryProgress(secProgress)
    }

    private fun stringForTime(timeMs: Int): String {
        // Only values from 1 ms to just under 24 hours (86,400,000 ms) are formatted. For example,
        // a total of 0 or of a full day shows 00:00.
        if (timeMs in 1 until 24 * 60 * 60 * 1000) {
            return TimeUtils.millis2String(timeMs.toLong(), TimeUtils.LOCALE_FORMAT_HM)
        }
        return "00:00"
    }

    /**
     * When playback completes, the top bar, start button and thumbnail are shown, the bottom
     * controls are hidden, and the iv_start overlay reappears.
     */
    override fun changeUiToCompleteShow() {
        Debuger.printfLog("changeUiToCompleteShow")
        setViewShowState(mTopContainer, VISIBLE)
        setViewShowState(mBottomContainer, INVISIBLE)
        setViewShowState(mStartButton, VISIBLE)
        setViewShowState(mLoadingProgressBar, INVISIBLE)
        setViewShowState(mThumbImageViewLayout, VISIBLE)
        setViewShowState(mBottomProgressBar, INVISIBLE)
        // The lock button appears only in fullscreen when mNeedLockFull is set.
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) VISIBLE else GONE)
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        updateStartImage()
        ivStart?.visible()
    }

    override fun resolveUIState(state: Int) {
        Mloger.d("statestatestatestate  ${state}")
        when (state) {
            // Preparing and playing both use the cleared UI, so controls stay hidden until tapped.
            // The loading indicator is shown only while preparing, and the dismiss timer starts
            // for both states.
            CURRENT_STATE_PREPAREING, CURRENT_STATE_PLAYING -> {
                changeUiToPlayingClear()
                if (CURRENT_STATE_PREPAREING == state) {
                    setViewShowState(mLoadingProgressBar, VISIBLE)
                }
                startDismissControlViewTimer()
                if (CURRENT_STATE_PLAYING == state) {
                    ivStart?.gone()
                }
            }
            else -> {
                super.resolveUIState(state)
            }
        }
    }

    override fun hideAllWidget() {
        super.hideAllWidget()
       // Every UI-state override below calls the base first and then reports visibility, so the
       // listener sees the state the base has just applied.
       mUiChangeListener?.invoke(false)

    }


    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        mUiChangeListener?.invoke(true)
    }

    override fun changeUiToPlayingClear() {
        super.changeUiToPlayingClear()
        mUiChangeListener?.invoke(false)
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
        mUiChangeListener?.invoke(true)
    }

    override fun changeUiToPauseClear() {
        super.changeUiToPauseClear()
        mUiChangeListener?.invoke(false)
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        mUiChangeListener?.invoke(false)
    }

    override fun onCompletion() {
        super.onCompletion()
        ivStart?.visible()

    }

    /**
     * The first rendered frame hides the thumbnail by assigning visibility directly, because the
     * setViewShowState override refuses to hide it.
     */
    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == VISIBLE) {
            mThumbImageViewLayout.visibility = INVISIBLE
        }
    }

    /**
     * Left empty so a double tap does nothing.
     */
    override fun touchDoubleUp(e: MotionEvent?) {
        // nothing 禁止双击
    }

    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // Texture rendering is excluded here, so in that mode only onSurfaceUpdated hides the
        // thumbnail.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE && mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == VISIBLE) {
            mThumbImageViewLayout.visibility = INVISIBLE
        }
    }

    override fun startPrepare() {
        if (isSerialPlay) {
            // The manager's current listener is told its playback completed before this view
            // registers itself as the listener.
            if (getGSYVideoManager().listener() != null) {
                getGSYVideoManager().listener().onCompletion()
            }
            if (mVideoAllCallBack != null) {
                Debuger.printfLog("onStartPrepared")
                mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this)
            }
            getGSYVideoManager().setListener(this)
            getGSYVideoManager().setPlayTag(mPlayTag)
            getGSYVideoManager().setPlayPosition(mPlayPosition)
            // Requests transient audio focus on the music stream, as a normal start would.
            mAudioManager.requestAudioFocus(
                onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
            try {
                if (mContext is Activity) {
                    (mContext as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Resets the buffering backup state to -1 before the state becomes preparing.
            mBackUpPlayingBufferState = -1
            setStateAndUi(CURRENT_STATE_PREPAREING)
            // onPrepared is called directly, with no new source prepared first.
            onPrepared()
        } else {
            super.startPrepare()
        }
    }

    override fun startAfterPrepared() {
        if (isSerialPlay) {
            // prepareVideo runs only when nothing has been prepared yet; otherwise the existing
            // player is reused.
            if (!mHadPrepared) {
                prepareVideo()
            }
            try {
                setStateAndUi(CURRENT_STATE_PLAYING)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Attaches the render view, starts network-state listening, marks the video as played
            // and resumes the texture view if one exists.
            addTextureView()
            createNetWorkState()
            listenerNetWorkState()
            mHadPlay = true
            mTextureView?.onResume()
        } else {
            super.startAfterPrepared()
        }
    }

    override fun onClick(v: View?) {
        // Only the start button is blocked during a call, and unlike startPlayLogic it leaves the
        // overlay unchanged.
        if (v?.id == R.id.start) {
            val iCallProvider = AroProviderApi.getCallApi()
            if (iCallProvider != null && iCallProvider.isRtcCallIng()) {
                return
            }
        }
        super.onClick(v)
    }

    /**
     * Passing null stops the visibility callbacks.
     */
    fun setUiChangeListener(block: ((Boolean)-> Unit)?) {
        this.mUiChangeListener = block
    }

    /**
     * 隐藏Widget
     */
    fun hideAllWidgets() {
        // Public entry to hideAllWidget, which also sends false to the UI listener.
        hideAllWidget()
    }

    fun getContainer(): ViewGroup {
        // Returns the container that holds the render view.
        return mTextureViewContainer
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // The thumbnail can be made visible through this method but never hidden; only the surface
        // callbacks hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

}
