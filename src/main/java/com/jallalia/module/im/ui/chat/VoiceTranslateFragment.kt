/*
 * Shows a recorded voice clip in a half-screen panel, runs local speech-to-text on it while
 * cycling a "translating" hint, then fades the result in and lets the user send text, voice with
 * text, or voice alone through ISend, or edit or close through IEdit. setTranslateSource stores
 * the clip; if the view already exists it restarts the whole flow at once, otherwise the values
 * are only stored. Playback goes through the shared AppAudioPlayer singleton: this fragment is
 * both its media source and a player listener, and feeds progress back to audioControlView.
 */
package com.jallalia.module.im.ui.chat

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.method.ScrollingMovementMethod
import com.google.android.exoplayer2.Player
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.VoiceTranslationUtils
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.module.im.widget.chat.IEdit
import com.jallalia.module.im.widget.chat.ISend
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.Utils
import com.liulishuo.okdownload.core.IdentifiedTask
import kotlinx.android.synthetic.main.fragment_voice_translate.*
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class VoiceTranslateFragment : BaseFragment(), AudioView_V2161.OnAudioListener, Player.EventListener, IMediaSource {
    var animator: ValueAnimator? = null

    private var mEdit: IEdit? = null
    private var mSender: ISend? = null

    fun setEdit(edit: IEdit) {
        mEdit = edit
    }

    fun setSender(sender: ISend) {
        this.mSender = sender
    }


    private val hint = Utils.getContext().getString(R.string.im_translateing)

    /**
     * Reset to false by initEventAndData for each new source and set to true on the first play
     * tap.
     */
    private val mHasPrepared = AtomicBoolean() // 是否调用过prepare,而不是是否准备成功

    override fun getContentViewId(): Int {
        return R.layout.fragment_voice_translate
    }

    override fun initUI() {
        tv_context.movementMethod = ScrollingMovementMethod.getInstance()
        // Fixes the panel height to half the screen height.
        view?.layoutParams?.height = DensityUtil.getScreenHeight(mActivity) / 2
    }

    /**
     * The isAdded guard matters because this is also called from the translation callback and the
     * fade animator, which can finish after the fragment is detached; disabling also hides the
     * close button.
     */
    fun setAllEnable(isEnable: Boolean) {
        if (!isAdded)
            return
        tv_context?.isEnabled = isEnable
        tv_txt?.isEnabled = isEnable
        tv_blend?.isEnabled = isEnable
        tv_voice?.isEnabled = isEnable
        audioControlView?.isEnabled = isEnable
        if (isEnable) {
            iv_close?.visible()
        } else {
            iv_close?.gone()
        }
    }

    override fun initViewClick() {
        tv_context?.setOnClickListener {
            // Hands the duration and current text to the editor, and stops both the control view
            // and the shared player so playback does not keep running under the editor.
            mEdit?.startEdit(duration, tv_context.text.toString())
            audioControlView?.stop()
            AppAudioPlayer.getInstance().stop()
        }

        tv_txt?.setOnClickListener {
            UMengUtils.onEventChatVoiceRecordSend(0)
            // The text is trimmed, so whitespace-only content shows the toast, nothing is sent and
            // the controls stay enabled.
            val content = tv_context.text.toString().trim()
            if (content.isNotEmpty()) {
                setAllEnable(false)
                mSender?.sendText(content)
            } else {
                ToastUtil.showShort(getString(R.string.im_content_can_not_be_empty))
            }
        }

        tv_blend?.setOnClickListener {
            setAllEnable(false)
            UMengUtils.onEventChatVoiceRecordSend()
            // Sends the recording together with the trimmed recognised text.
            mSender?.sendVoice(duration, filePath, tv_context.text.toString().trim())
        }

        tv_voice?.setOnClickListener {
            setAllEnable(false)
            UMengUtils.onEventChatVoiceRecordSend(1)
            // Sends the recording alone, with no text.
            mSender?.sendVoice(duration, filePath)
        }

        iv_close?.setOnClickListener {
            UMengUtils.onEventChatVoiceRecordClose(1)
            mEdit?.close()
        }

        audioControlView?.setAudioListener(this)
    }

    override fun initEventAndData() {
        // Controls stay disabled until translation either succeeds and finishes fading in, or
        // fails.
        setAllEnable(false)
        mHasPrepared.set(false)

        audioControlView?.setDuration(duration)
        audioControlView?.resetProgress(false)

        // Duration is formatted as seconds here: 65 gives 1 minute and a second value of 5, padded
        // to "1:05".
        val second = duration % 60
        tv_time?.text = ("${duration / 60}:" + (if (second < 10) "0$second" else "$second"))
        tv_context?.text = ""
        tv_context?.hint = hint
        tv_context?.scrollTo(0, 0)

        val runnable = object : Runnable {
            override fun run() {
                if (!isAdded) {
                    return
                }
                // animates the "translating" hint by growing it one character per tick
                val task = this
                // Inside apply, a bare hint is the TextView's current hint, while the qualified
                // hint is the full string. With full length L, the next value is L-3 when it is at
                // L and one longer otherwise, so it cycles L-3, L-2, L-1, L every 200 ms.
                tv_context?.apply {
                    var length = hint.length
                    if (length == this@VoiceTranslateFragment.hint.length) {
                        length -= 3
                    } else {
                        length++
                    }
                    val substring = this@VoiceTranslateFragment.hint.substring(0, length)
                    this.hint = substring
                    postDelayed(task, 200)
                }
            }
        }

        tv_context?.post(runnable)
        VoiceTranslationUtils.getInstance().getLocalTranslation(filePath, duration) { txt, status ->
            tv_context?.removeCallbacks(runnable)
            // By this point the hint loop has been removed. Status 0 means success and the text
            // fades in; any other status shows the failure hint and re-enables the controls so the
            // voice can still be sent.
            if (status == 0) {
                tv_context?.apply {
                    hint = ""
                    txtAnimation(txt)
                }
            } else {
                tv_context?.hint = getString(R.string.im_translate_failed)
                setAllEnable(true)
            }
        }
    }


    var filePath = ""
    var duration = 0L
    /**
     * Call before the first display. A call after the view exists starts a fresh translation with
     * the new values.
     */
    fun setTranslateSource(duration: Long, filePath: String) {
        this.filePath = filePath
        this.duration = duration
        if (view != null)
            initEventAndData()
    }

    /**
     * Starts the text fully transparent and animates alpha from 0 to 1. Controls are enabled only
     * when the animation ends while the fragment is still added and not hidden.
     */
    internal fun txtAnimation(txt: String) {
        tv_context?.alpha = 0f
        tv_context?.text = txt

        animator = ValueAnimator.ofFloat(0f, 1f)

        animator?.run {
            // Inside run, duration is the animator's duration in milliseconds, not the fragment's
            // clip duration.
            duration = 300

            addUpdateListener {
                tv_context?.alpha = it.animatedValue as Float
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    tv_context?.alpha = 1f
                    if (isAdded && !isHidden) {
                        setAllEnable(true)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }
        animator?.start()

    }

    override fun onDestroy() {
        if (animator?.isStarted == true)
            animator?.cancel()
        // Detaches from the shared player so the singleton stops calling back into this destroyed
        // fragment.
        AppAudioPlayer.getInstance().getExoPlayer()?.removeListener(this)
        super.onDestroy()
    }

    fun setContent(content: String) {
        tv_context.text = content
    }

    fun delete() {
        // Deletes the recording only when a path has been set.
        if (filePath.isNotEmpty())
            FileUtils.deleteFile(filePath)
    }

    override fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play) {
            if (!mHasPrepared.get()) {
                mHasPrepared.compareAndSet(false, true)
            }
            // Prepares the player with this fragment as source. The listener is removed before
            // being added so repeated play taps do not register it twice. Playback then seeks to
            // the control's position and starts.
            AppAudioPlayer.getInstance().prepare(this)
            AppAudioPlayer.getInstance().getExoPlayer()?.removeListener(this)
            AppAudioPlayer.getInstance().getExoPlayer()?.addListener(this)
            AppAudioPlayer.getInstance().seekTo(position)
            AppAudioPlayer.getInstance().start()
        } else {
            AppAudioPlayer.getInstance().pause()
        }
    }

    override fun onBubbleDragged(position: Long, isDragged: Boolean) {
        LogUtil.d("onBubbleDragged $position")
        // Seeks only when the drag is reported as dragged.
        if (isDragged) {
            AppAudioPlayer.getInstance().seekTo(position)
        }
    }

    /**
     * Gives the player the local recording path.
     */
    override fun getPath(): String {
        return filePath
    }

    /**
     * Returns okdownload's IdentifiedTask.EMPTY_FILE rather than a downloaded file.
     */
    override fun prepare(): File {
        return IdentifiedTask.EMPTY_FILE
    }

    override fun onAction(action: AudioAction) {
        LogUtil.d("onAction $action")
    }

    override fun onProgressUpdate(progress: Long) {
        // Pushes player progress into the audio control.
        audioControlView?.setProgress(progress)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // When playback reaches the end, the control is stopped and its progress reset.
        if (playbackState == Player.STATE_ENDED) {
            audioControlView?.stop()
            audioControlView?.resetProgress(false)
        }
    }

    override fun statisticsClickPlay() {
        // Records a playback event through UMengUtils.
        UMengUtils.onEventChatVoiceRecordPlay()
    }
}
