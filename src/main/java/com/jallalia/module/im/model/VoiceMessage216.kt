/*
 * Renders a voice chat message inside a chat bubble. It builds an AudioView_V2161, fills in the
 * duration and either the transcript or the translation, sizes the bubble, and reflects the
 * playback status. The MsgVoice payload lives as JSON in message.msg, so each setter here edits
 * voice and writes it back by reserializing. Playback requests from the view's listener callbacks
 * go to AudioOrderPlayer and AppAudioPlayer. The view fields are assigned only in
 * showMessageVoice, so callbacks that arrive before it runs find them null and do nothing.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.VoiceTranslationUtils
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * Acts as the listener for its own AudioView_V2161, so taps, drags and scrubs on the bubble come
 * back to the methods below.
 */
class VoiceMessage216 : BaseVoiceMessage,
    AudioView_V2161.OnAudioListener {

    private var progressBar: ProgressBar? = null
    private var voiceMsgLayout: AudioView_V2161? = null
    val audioView: AudioView_V2161? get() = voiceMsgLayout
    private var ivStatus: ImageView? = null

    /**
     * Computed once, when the object is built. For example, a 1080px-wide screen at density 3
     * gives 1080 - 387 = 693px.
     */
    private var maxItemWidth = getMaxWidth()

    private var mTextWidth: Int = 0

    var isTranslateFail: Boolean = false
    private var isTranStatus: Boolean = false

    companion object {
        val maxWidth: Int
            /**
             * The JvmName keeps this getter from clashing on the JVM with getMaxWidth() below,
             * which has the same signature.
             */
            @JvmName("maxWidth") get() = getMaxWidth()

        fun getMaxWidth(): Int {
            return DensityUtil.getScreenWidth(Utils.getContext()) - DensityUtil.dp2px(Utils.getContext(), 129)
        }
    }

    constructor(message: IMBeanMessage) : super() {
        this.message = message
    }

    /**
     * Builds an outgoing voice message locally: the payload is serialized into msg, isSelf is true
     * and createTime comes from server time.
     */
    constructor(
        duration: Long, filePath: String, txt: String = "",
        translate: String = "", bigUrl: String = ""
    ) : super() {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(
            MsgVoice(
                path = filePath,
                duration = duration,
                txt = txt,
                txtC = translate,
                bigUrl = bigUrl
            )
        )
        message?.contentType = IMElemType.VoiceNew
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }


    override fun statisticsClickPlay() {
        super.statisticsClickPlay()
    }

    /**
     * Prefers the transcript text and falls back to the base summary when txt is null or empty.
     */
    override fun getSummary(): String {
        return if (voice?.txt.isNullOrEmpty()) {
            super.getSummary()
        } else {
            voice?.txt!!
        }
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    /**
     * Does nothing when voice is null; otherwise it persists the translation into msg so later
     * binds can show it.
     */
    fun setMessageTxtC(txtC: String) {
        voice?.let {
            it.txtC = txtC
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    /**
     * isLook decides whether showMessageVoice shows the translation (txtC) instead of the
     * transcript.
     */
    fun setMessageTran(isLook: Boolean) {
        voice?.let {
            it.isLook = isLook
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    @Suppress("UNUSED_EXPRESSION")
    private fun showChatLongPopup(context: Context) {
        if (context is ChatActivity) {
            ChatLongPopup(context, this, context.getPoint(), true)
        }
    }

    override fun showMessageVoice(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        progressBar = holder.getView(R.id.pb_send) as ProgressBar
        ivStatus = holder.getView(R.id.iv_status) as ImageView

        // A new view is created and added to bubbleView on every bind, and it replaces the
        // previous view reference.
        voiceMsgLayout = AudioView_V2161(context, null, 0).apply {
            setAudioListener(this@VoiceMessage216)
        }
        // message must be non-null here, because the !! throws otherwise.
        voiceMsgLayout?.setAudioFromStyle(!message?.isSelf!!)
        //显示气泡中文字颜色
        voiceMsgLayout?.isBurning = isTimerClear()
        voiceMsgLayout?.msgView?.apply {
            setBubbleTextColor(this)
        }

        voice?.apply {
            //设置时长
            voiceMsgLayout?.setDuration(
                duration,
                AudioOrderPlayer.instance.getPositionByPath(path)
            )
            //设置文字
            voiceMsgLayout?.setText(txt)

            // When isLook is set, a non-empty txtC wins. Otherwise the failure state or the
            // loading state is shown, and the width is based on duration only because the text
            // passed in is empty.
            if (isLook) {
                if (!txtC.isNullOrEmpty()) {
                    voiceMsgLayout?.setText(txtC)
                    resetItemWidth(voiceMsgLayout!!, this, txtC ?: "")
                } else if (isTranslateFail) {
                    voiceMsgLayout?.showTranslateFail()
                    resetItemWidth(voiceMsgLayout!!, this, "")
                } else {
                    voiceMsgLayout?.showTranslateLoading()
                    resetItemWidth(voiceMsgLayout!!, this, "")
                }
            } else {
                resetItemWidth(
                    voiceMsgLayout!!, this,
                    txt ?: ""
                )
            }

            Mloger.d(duration.toString().plus("  ").plus(mTextWidth.toString()).plus(" mAudioMessageLength = ").plus(itemWidth))
        }


        bubbleView.addView(voiceMsgLayout)
        voiceMsgLayout?.playView?.setOnLongClickListener {
            bubbleView.performLongClick()
            true
        }

        // Persists any width the view reports back into msg, so the next bind sizes the bubble the
        // same way.
        voiceMsgLayout?.setWidthChangeListener { voiceWidth ->
            Mloger.d("mAudioMessageLength setWidthChangeListener ".plus(voiceWidth))
            voice?.apply {
                itemWidth = voiceWidth
                message?.msg = JsonUtils.getJsonStr(this)
            }
        }

        // Runs after resetItemWidth, so itemWidth already holds the duration-or-text width
        // computed above.
        voice?.apply {
            val layoutParams = voiceMsgLayout?.layoutParams
            layoutParams?.width = itemWidth
            Mloger.d("mAudioMessageLength =========== ".plus(itemWidth))
            voiceMsgLayout?.layoutParams = layoutParams
        }

        Mloger.d("audioStatus = ".plus(audioStatus))
        // Statuses 0 and 4 stop the view, 2 starts it and 1 shows the progress bar. Any other
        // value leaves the view in its default state.
        when (audioStatus) {
            0,
            4 -> {
                if (!isSelf()) {
                    progressBar?.gone()
                }

                if (!message?.isSelf!!) {
                    // The unread marker shows only for unread voice messages without text
                    ivStatus?.visibility =
                        if ((voice?.txt.isNullOrEmpty() && message?.getMsgReadStatusMark() == 1)) View.VISIBLE else View.GONE
                }
                voiceMsgLayout?.stop()
            }
            2 -> {
                if (!isSelf()) {
                    progressBar?.gone()

                }
                ivStatus?.gone()
                voiceMsgLayout?.start()
            }

            1 -> {
                if (!isSelf()) {
                    progressBar?.visible()
                }
                ivStatus?.gone()
            }
        }

        // An incoming message with read mark 1 and no transcript hides the countdown; every other
        // case shows it.
        initTimerClear(holder)
        if (isSelf()) {
            showTimerDown()
        } else {
            if (message?.getMsgReadStatusMark() == 1 && voice?.txt.isNullOrEmpty()) {
                hideTimerDown()
            } else {
                showTimerDown()
            }
        }
    }

    /**
     * The width is the larger of the duration-based width and the text width plus 32dp, capped at
     * maxItemWidth. For example, with a duration width of 200, text measuring 400 and 32dp = 96,
     * the result is 496. Text measuring 900 gives 996, which is capped to 693.
     */
    fun resetItemWidth(audioView: AudioView_V2161, msgVoice: MsgVoice, text: String) {
        var itemWidth = AudioView_V2161.getWidthByDuration(
            msgVoice.duration,
            maxItemWidth
        )

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = audioView.msgView.textSize
        mTextWidth = textPaint.measureText( text).toInt() + DensityUtil.dp2px(audioView.context, 32)
        msgVoice.itemWidth = maxOf(itemWidth,mTextWidth).coerceAtMost(maxItemWidth)
        // Stored in msg, which each read of voice parses anew, so that showMessageVoice sizes the
        // bubble by it.
        setVoice(msgVoice)

        // The seek bar is set up with the final width, after the cap.
        audioView.setSeekBarStatus(isSelf(), msgVoice.itemWidth)

        // Long-click handling is attached only when there is text and the message view is an
        // AutoLinkTextView.
        if (!text.isNullOrEmpty() && voiceMsgLayout?.msgView is AutoLinkTextView) {
            dealWithLongClick(
                voiceMsgLayout?.msgView as AutoLinkTextView,
                null, text, false, true
            )
        }
    }

    /**
     * For incoming messages the clear countdown starts once lookTime is non-zero or a transcript
     * exists. For outgoing messages it starts only after the send status reaches sendSuss.
     */
    override fun onStartClearTimerDown(viewHolder: ViewHolder): Boolean {
        if (!isSelf()) {
            return if (message?.lookTime != 0L) {
                true
            } else {
                !voice?.txt.isNullOrEmpty()
            }
        }else{
            return if(message?.sendStatus != SendStatus.sendSuss){
                false
            }else{
                true
            }
        }

    }

    override fun onCompletePlay() {
        // The progress reset is posted to the main dispatcher; the countdown start that follows is
        // not.
        mLaunch(MMain) {
            voiceMsgLayout?.resetProgress(true)
        }

        startUpDateTimeDown()
    }

    override fun onStopPlay() {
        super.onStopPlay()
        mLaunch(MMain) {
            voiceMsgLayout?.stop()
        }
    }

    /**
     * The callback counts as success only when type is 0 and text is non-empty. On success the
     * translation is saved, isLook is cleared, the row with message.dbId is updated and the bubble
     * is resized. The countdown starts in both cases.
     */
    private fun downVoiceTrans(
        audioView: AudioView_V2161,
        chatId: Long?,
        path: String,
        duration: Long
    ) {
        VoiceTranslationUtils.getInstance()
            .getVoiceTranslation(chatId, path, duration) { text, type ->
                audioView.hideTranslateLoading()
                // isTranslateFail stays set, so the next bind with isLook shows the failure state
                // instead of loading.
                if (type != 0 || text.isEmpty()) {
                    isTranslateFail = true
                    audioView.showTranslateFail()
                } else {
                    setMessageTxtC(text)
                    voice?.let {
                        it.isLook = false

                        IMManagerExt.instance.messageManager.updateMessageInfo(
                            message?.dbId!!, msg = JsonUtils.getJsonStr(it)
                        )
                        audioView.setText(text)
                        resetItemWidth(audioView, it, text)
                        val layoutParams = audioView.layoutParams
                        layoutParams.width = it.itemWidth
                        audioView.layoutParams = layoutParams
                    }
                }
                startUpDateTimeDown()
            }
    }

    override fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play) {
            // When the "voice_type" preference in "im" is true, a ChatVoicePlay(true) event is
            // posted before playback starts.
            val voiceType : Boolean = SPUtils.get("im", "voice_type", false);
            if(voiceType) {
                EventBusUtils.post(ChatVoicePlay(true));
            }
            val path = voice?.path
            playOrResume(position)
        } else {
            AudioOrderPlayer.instance.pause()
        }
    }

    /**
     * Resumes only when the player is already on this path at a non-zero position; otherwise
     * play(this) starts this message from the order player.
     */
    private fun playOrResume(position: Long) {
        val path = voice?.path ?: ""

        Mloger.d("======== ".plus(isPlaying(path, position)))
        when (isPlaying(path, position)) {
            true -> AudioOrderPlayer.instance.resume()
            false -> AudioOrderPlayer.instance.play(this)
        }
    }

    /**
     * A null position checks the path alone. A position of 0 always yields false, so a matching
     * path at 0 still goes to play() and starts from the beginning.
     */
    private fun isPlaying(path: String, position: Long? = null): Boolean {
        return AppAudioPlayer.instance.isPlayingByPath(path) && (position == null || position != 0L)
    }

    override fun onBubbleDragged(position: Long, isDragged: Boolean) {
        val path = voice?.path ?: ""
        // AppAudioPlayer seeks only while it is playing this path and the bubble was dragged.
        // AudioOrderPlayer records the position in every case.
        if (AppAudioPlayer.instance.isPlayingByPath(path)) {
            if (isDragged) {
                AppAudioPlayer.instance.seekTo(position)
            }
            AudioOrderPlayer.instance.seekTo(path, position)
        } else {
            AudioOrderPlayer.instance.seekTo(path, position)
        }

    }

    override fun onSeekBarExpanded(position: Long) {
        super.onSeekBarExpanded(position)
    }

    /**
     * The progress listener is detached for the length of a scrub and reattached in
     * onBubbleScrubEnd, so the two calls must pair up.
     */
    override fun onBubbleScrubStart() {
        super.onBubbleScrubStart()
        AudioOrderPlayer.instance.removeExoProgressListener()
    }

    override fun onBubbleScrubEnd() {
        super.onBubbleScrubEnd()
        AudioOrderPlayer.instance.addExoProgressListener()
    }

    fun expandBubble(position: Long) {

        Mloger.d(" ".plus(position))
    }

    /**
     * This flag is only stored and read here; nothing in this class sets it apart from
     * setTranStatus.
     */
    fun isTranStatus(): Boolean {
        return isTranStatus
    }

    fun setTranStatus(isTranStatus: Boolean) {
        this.isTranStatus = isTranStatus
    }

    fun isTxtEmpty(): Boolean {
       return voice?.txt.isNullOrEmpty()
    }

    /**
     * The JvmName avoids a JVM signature clash with the generated getter of the audioView
     * property, which returns the same field.
     */
    @JvmName("obtainAudioView") fun getAudioView(): AudioView_V2161? {
        return voiceMsgLayout
    }

}
