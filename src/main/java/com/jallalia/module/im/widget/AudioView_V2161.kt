/*
 * A voice-message bubble that combines a play/pause control, a percent-based slider, a duration
 * label and an optional transcription area with loading and failure states. The child layout is
 * inflated in init from style attributes and again whenever the style setters change it, which
 * rebinds every lateinit child view. Playback state lives in mIsPlaying and mIsPause. The host
 * drives it through start, pause, stop and setProgress, while taps and drags are reported outward
 * through OnAudioListener. Positions are kept in milliseconds, setDuration takes seconds, and the
 * slider works in percent from 0 to 100.
 */
package com.jallalia.module.im.widget

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.lib.widget.progress.SliderSeekBar
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.VoiceDurationHelper
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.atomic.AtomicBoolean

import org.jetbrains.anko.dip

@SuppressLint("ClickableViewAccessibility")
class AudioView_V2161 @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defaultStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defaultStyle),
        SliderSeekBar.onProgressListener {

    /**
     * Clickable play area whose click toggles playback; it is also exposed as playView.
     */
    private lateinit var mClPlayController: CusRelativeLayout
    private var mBubbleAnim: ValueAnimator? = null
    /**
     * Last known width, taken from onSizeChanged or from setSeekBarStatus's width argument; it is
     * the base for sizing the slider and the default totalLength of expandBubble.
     */
    private var mTotalWidth = 0
    private var isAudioFromStyle = true
    private var isAudioRecordStyle = false
    private var mIsPause = false
    private val mIsPlaying = AtomicBoolean()
    /**
     * Total length in milliseconds, set only by setDuration; the percent conversions divide by or
     * multiply with it.
     */
    private var mDuration: Long = 0
    /**
     * Millisecond position passed to the listener when play is clicked, so playback resumes where
     * the slider or the last setProgress left it; only resetProgress sets it back to 0.
     */
    private var mSeekPosition: Long = 0
    /**
     * Mirrors mSeekPosition and is what the label shows as elapsed time.
     */
    private var mLeftDuration: Long = 0
    /**
     * Forwarded to AutoLinkTextView.isDestroy; layoutAudioView applies it again after every
     * re-inflation.
     */
    var isBurning = false
        set(value) {
            field = value
            if (mTvMsg is AutoLinkTextView) {
                (mTvMsg as AutoLinkTextView).isDestroy(value)
            }
        }

    /**
     * Set only when a drag begins during playback, so that onDragEnd knows to resume.
     */
    private var mDragging = false
    private var mPlayControllerClickListener: (() -> Unit)? = null
    /**
     * Holds the callback only while expandBubble is running it.
     */
    private var mExpandedListener: (() -> Unit)? = null
    private var mSeekBarExpanded = false
    private var mWidthChangeListener: ((width: Int) ->Unit)? = null

    fun setWidthChangeListener(widthChangeListener: ((width: Int) ->Unit)?){
        mWidthChangeListener = widthChangeListener
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mTotalWidth = w
        (mWidthChangeListener?.invoke(w))
    }

    /**
     * The attributes must be read before layoutAudioView, because they choose which layout it
     * inflates.
     */
    init {
        context.obtainStyledAttributes(attributeSet, R.styleable.AudioView).apply {
            isAudioFromStyle = getBoolean(R.styleable.AudioView_audio_from, true)
            isAudioRecordStyle = getBoolean(R.styleable.AudioView_audio_record, false)
            recycle()
            layoutAudioView()
        }
    }

    /**
     * Returns early while already playing, so repeated calls are no-ops; it enables the slider so
     * the user can drag once playback has started.
     */
    fun start() {
        if (mIsPlaying.get()) return
        mIsPlaying.compareAndSet(false, true)
        mIsPause = false
        mBsbProgress.isEnabled = true
        mImgVoiceControl.setImageResource(R.drawable.icon_voice_pause)
    }

    /**
     * Zeroes and disables the slider but leaves mSeekPosition and the label as they are;
     * resetProgress resets those.
     */
    fun stop() {
        mIsPlaying.compareAndSet(true, false)
        mImgVoiceControl.setImageResource(R.drawable.icon_voice_play)
        mBsbProgress.setProgress(0)
        mBsbProgress.isEnabled = false
        mIsPause = false
    }

    /**
     * Keeps mSeekPosition, so the next play click resumes from it; mIsPause tells a pause apart
     * from a stop.
     */
    fun pause() {
        if (!mIsPlaying.get()) return
        mIsPlaying.compareAndSet(true, false)
        mIsPause = true
        mImgVoiceControl.setImageResource(R.drawable.icon_voice_play)
    }

    /**
     * Always shows the play icon, whatever the playback state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mImgVoiceControl.isEnabled = enabled
        mImgVoiceControl.setImageResource(R.drawable.icon_voice_play)
        mBsbProgress.isEnabled = enabled
    }

    /**
     * Record style takes precedence over from style. The inflated views are attached to this view,
     * so every lateinit field must be bound here before any other method touches it.
     */
    private fun layoutAudioView() {
        LayoutInflater.from(context)
            .inflate(
                if (isAudioRecordStyle) {
                    R.layout.item_msg_voice_record_v2161
                } else if (isAudioFromStyle) {
                    R.layout.item_msg_voice_from_v2161
                } else {
                    R.layout.item_msg_voice_from_v2161
                },
                this, true
            ).apply {
                tvDuration = findViewById(R.id.tvTimer)
                mImgVoiceControl = findViewById(R.id.imgVoiceControl)
                mBsbProgress = findViewById(R.id.wsb_progress)
                    lineVoice = findViewById(R.id.line_voice)
                mClPlayController =  findViewById(R.id.crlPlay)

                mBsbProgress.isEnabled = false
                mTvMsg = findViewById(R.id.tv_msg)
                mLlLoading = findViewById(R.id.ll_loading)
                ivTranslateFail = findViewById(R.id.iv_translate_fail)
                tvLoading = findViewById(R.id.tv_loading_txt)
                qmuiLoading = findViewById(R.id.qmui_loading)

                if (mTvMsg is AutoLinkTextView) {
                    (mTvMsg as AutoLinkTextView).isDestroy(isBurning)
                    (mTvMsg as AutoLinkTextView).addAutoLinkMode(
                        AutoLinkMode.MODE_URL,
                        AutoLinkMode.MODE_PHONE
                    )
                }
                EmojixUtils.wrapView(mTvMsg)
                mBsbProgress.setOnProgressListener(this@AudioView_V2161)
            }

        // Ignored while an RTC call is active. A pause reports position 0, and a play reports
        // mSeekPosition and then flips the state.
        mClPlayController.setOnClickListener(OnClickListener {

            if (RtcStarer.checkIsInRtc()) return@OnClickListener

            mPlayControllerClickListener?.invoke()
            if (mIsPlaying.get()) {
                pause()
                mAudioListener?.onAudioControlClicked(false, 0)
            } else {
                mAudioListener?.statisticsClickPlay()
                mAudioListener?.onAudioControlClicked(true, mSeekPosition)
                start()
            }
        })
    }


    /**
     * Maps percent back to milliseconds, for example 50 with mDuration 60000 gives 30000. When not
     * playing, only the label is updated, because the slider already sits there. If the drag
     * paused playback (mDragging), playback restarts at the new position. onBubbleScrubEnd fires
     * if the state is still playing at this point or the drag paused playback.
     */
    override fun onDragEnd(progress: Int) {
        mSeekPosition = ((progress / 100.0) * mDuration).toLong()
        if (!mIsPlaying.get()) {
            setProgress(mSeekPosition, false)
        }
        mAudioListener?.onBubbleDragged(mSeekPosition, true)
        if (mIsPlaying.get() || mDragging) mAudioListener?.onBubbleScrubEnd()
        if (mDragging) {
            mDragging = false
            start()
            mAudioListener?.onAudioControlClicked(true, mSeekPosition)
        }
    }


    /**
     * Converts percent to milliseconds on every move. The listener is told only below the full
     * length, so 100 percent is not reported. The label is updated without writing back into the
     * slider.
     */
    override fun onProgress(progress: Int) {
        val progressPosition: Double = progress.div(100.0) * mDuration
        if (progressPosition < mDuration) {
            mAudioListener?.onBubbleDragged(progressPosition.toLong(), false)
        }

        if (progress >= 0) {
            setProgress(progressPosition.toLong(), false)
        }
    }

    /**
     * Acts only during playback: it pauses, reports a stop with position 0 and marks mDragging so
     * onDragEnd can resume.
     */
    override fun onDragStart() {
        if (mIsPlaying.get()) {
            mAudioListener?.onBubbleScrubStart()
            mDragging = true
            pause()
            mAudioListener?.onAudioControlClicked(false, 0)
        }
    }

    val msgView: TextView
        get() = mTvMsg


    val playView: CusRelativeLayout
        get() = mClPlayController

    /**
     * The label shows remaining whole seconds, for example sDuration 12 and lastProgress 4500 give
     * 7500 ms, which shows as 7; the slider is untouched.
     */
    fun setDuration(sDuration: Long, lastProgress: Long = 0L) {
        mDuration = sDuration * 1000
        val diff = mDuration - lastProgress
        val actualDiff = diff / 1000
        Mloger.d("[setDuration]sDuration = $sDuration lastProgress = $lastProgress [duration]$actualDiff")
        tvDuration.text = VoiceDurationHelper.formatDuration(actualDiff)
    }

    /**
     * Percent is position over duration, for example 15000 of 60000 gives 25; setDuration should
     * come first so mDuration is set. Drag callbacks pass syncSeekBar false because the slider
     * already shows the value.
     */
    fun setProgress(progress: Long, syncSeekBar: Boolean = true) {
        mSeekPosition = progress
        val percent = 100 * (progress / (mDuration * 1.0))
        if (syncSeekBar) {
            mBsbProgress.setProgress(percent.toInt())
        }
        mLeftDuration = mSeekPosition
        Mloger.d("[setProgress]mLeftDuration = ${mLeftDuration / 1000} progress = $progress")
        tvDuration.text = VoiceDurationHelper.formatDuration(mLeftDuration / 1000)

    }

    fun setAudioListener(value: OnAudioListener) {
        mAudioListener = value
    }

    /**
     * Shows the full duration again and zeroes the slider.
     */
    fun resetProgress(delay: Boolean) {
        mSeekPosition = 0L
        tvDuration.text = VoiceDurationHelper.formatDuration(mDuration / 1000)
        mBsbProgress.setProgress(0)
    }

    /**
     * Empty or null text hides both the message and the divider line.
     */
    fun setText(txt: String?) {
        if (txt.isNullOrEmpty()) {
            gone(mTvMsg)
            gone(lineVoice)
        } else {
            visible(lineVoice)
            visible(mTvMsg)
            mTvMsg.text = txt
            mImgVoiceControl.setImageResource(R.drawable.icon_voice_play)
        }
    }

    /**
     * Reads the laid-out width, which is 0 before layout.
     */
    fun getLoadingWidth(): Int {
        return mLlLoading.width
    }

    /**
     * Measures with no width limit, so the result is the width the text wants rather than what it
     * was given.
     */
    fun getTextWidth(): Int {
        var widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        mTvMsg.measure(widthSpec, widthSpec)
        return mTvMsg.measuredWidth
    }

    private lateinit var mLlLoading: LinearLayout
    private lateinit var ivTranslateFail: ImageView
    private lateinit var tvDuration: TextView
    private lateinit var mImgVoiceControl: ImageView
    private lateinit var lineVoice: View
    private lateinit var qmuiLoading: QMUILoadingView
    private lateinit var tvLoading: TextView
    private lateinit var mBsbProgress: SliderSeekBar
    private lateinit var mTvMsg: TextView
    private var mAudioListener: OnAudioListener? = null

    /**
     * Runs function at once, with mExpandedListener set only for the duration of that call.
     */
    fun expandBubble(
        @Px totalLength: Int = mTotalWidth,
        position: Long = 0L,
        function: (() -> Unit)? = null
    ) {
        mExpandedListener = function
        function?.invoke()
        mExpandedListener = null
    }

    companion object {
        const val TAG_SECOND = "\""

        /**
         * 0 to 9 gives 150dp and 10 to 40 gives 218dp; anything else, including negatives, gives
         * maxLength, so 25 gives 218dp.
         */
        fun getWidthByDuration(duration: Long, maxLength: Int): Int {
            return when (duration) {
                in 0L..9L -> {
                    DensityUtil.dp2px(Utils.getContext(), 150)
                }
                in 10L..40L -> {
                    DensityUtil.dp2px(Utils.getContext(), 218)
                }
                else -> maxLength
            }
        }
    }

    fun setLineVisible(visible: Boolean) {
        lineVoice.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The loading row replaces the message text, while the play control stays visible.
     */
    fun showTranslateLoading() {
        gone(ivTranslateFail)
        visible(qmuiLoading)
        visible(lineVoice)
        visible(mLlLoading)
        gone(mTvMsg)
        tvLoading.setText(context.getString(R.string.im_text_translating))
    }

    /**
     * Leaves the spinner and the fail icon as they are; each show method sets both again.
     */
    fun hideTranslateLoading() {
        gone(lineVoice)
        visible(mTvMsg)
        gone(mLlLoading)
    }

    fun showTranslateFail() {
        gone(qmuiLoading)
        gone(mTvMsg)
        visible(ivTranslateFail)
        visible(lineVoice)
        visible(mLlLoading)
        tvLoading.text = context.getString(R.string.im_translate_failed)
    }

    /**
     * The showOnly methods hide the play control; only a re-inflation through the style setters
     * brings it back.
     */
    fun showOnlyText(str: String) {
        gone(mClPlayController)
        gone(lineVoice)
        gone(mLlLoading)
        visible(mTvMsg)
        mTvMsg.text = str
    }

    fun showOnlyTextLoading() {
        gone(mClPlayController)
        gone(lineVoice)
        visible(qmuiLoading)
        gone(ivTranslateFail)
        visible(mLlLoading)
        tvLoading.text = context.getString(R.string.im_text_translating)
        gone(mTvMsg)
    }

    fun showOnlyTextFail() {
        gone(mClPlayController)
        gone(lineVoice)
        visible(ivTranslateFail)
        visible(mLlLoading)
        gone(qmuiLoading)
        tvLoading.text = context.getString(R.string.im_translate_failed)
        gone(mTvMsg)
    }

    /**
     * Returns early when nothing changes. Otherwise the rebuild discards the shown text, label and
     * progress, so the caller must set them again; the slider listener and the click listener are
     * reattached by layoutAudioView.
     */
    fun setAudioFromStyle(it: Boolean) {
        if (isAudioFromStyle == it) return
        isAudioFromStyle = it
        removeAllViews()
        layoutAudioView()
    }

    /**
     * Rebuilds on every call, even when the value is unchanged.
     */
    fun setAudioRecordStyle(it: Boolean) {
        isAudioRecordStyle = it
        removeAllViews()
        layoutAudioView()
    }

    /**
     * Only onAudioControlClicked and onBubbleDragged must be implemented; the rest default to
     * no-ops.
     */
    interface OnAudioListener {
        fun onAudioControlClicked(isPlay: Boolean, position: Long = 0L)
        fun onBubbleScrubStart() {}

        fun onBubbleScrubEnd() {}

        fun onBubbleDragged(progress: Long, fromUser: Boolean)
        fun statisticsClickPlay() {}
        fun onSeekBarExpanded(position: Long) {}
    }

    /**
     * Sizes the duration label to fit the full-duration text plus its padding, then gives the
     * slider the rest: mTotalWidth minus 32dp, minus 24dp, minus the text width. For example,
     * 600px at density 2 with a 60px text gives 600 - 64 - 48 - 60 = 428.
     */
    fun setSeekBarStatus(isFrom: Boolean, width: Int? = null) {
        width?.let {
            mTotalWidth = it
        }

        var mLayoutParams = mBsbProgress.layoutParams as RelativeLayout.LayoutParams
        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.textSize = tvDuration.textSize
        val originDurationText = VoiceDurationHelper.formatDurationWhenRecording(mDuration / 1000)
        val tWidth = mPaint.measureText(originDurationText)
        Mloger.d("[setSeekBarStatus][tWidth]$tWidth $originDurationText")
        tvDuration.layoutParams.also {
            it.width = tvDuration.paddingEnd.plus(tWidth.toInt()).plus(tvDuration.paddingStart)
            Mloger.d("[setSeekBarStatus][it.width]${it.width}")
        }
        val sbWidth = (
                mTotalWidth - dip(
                    32
                )
                )

        mBsbProgress.layoutParams = mLayoutParams.also {
            it.width = sbWidth - dip(24) - tWidth.toInt()
        }
    }

    fun setPlayControllerClickListener(listener: () -> Unit) {
        mPlayControllerClickListener = listener
    }
}
