/*
 * Renders and manages "whisper" chat messages, whose content stays locked for the receiver until
 * first viewed and then counts down. The wrapped message's msg field holds a JSON WhisperInfo
 * (type, payload whiMsg, readTime), and for voice the payload is itself a JSON voice record.
 * showMessage parses that JSON, builds a text, image or voice bubble, and wires the click
 * handlers. The first view stamps readTime in memory and in the database, notifies the sender with
 * a look message, and registers a countdown in WhisperDownUtils. Voice playback downloads the
 * file, then drives the shared AppAudioPlayer, whose callbacks update the bubble. Once the message
 * is read, the receiver's status button deletes the message locally and broadcasts the deletion.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.WhisperMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageWhisperActivity
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.utils.MediaHttpSouce
import com.jallalia.module.im.utils.WhisperDownUtils
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.AudioSensorListener
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.module.im.widget.AudioView_V2111
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.ceil
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * Every constructor and method works through the inherited message field; isSelf and getTipView
 * also come from the base type.
 */
open class WhisperMessage : BaseMessage {

    /**
     * Wraps an existing message, such as one loaded from storage or received, without changing it.
     */
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds an outgoing whisper. The payload string is nested inside a WhisperInfo of the given
     * type, and that info is serialized as msg, so the content is JSON within a field of the
     * message. The creation time comes from the server clock rather than the device clock.
     */
    constructor(msg: String, type: IMElemType) {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(WhisperMsg.WhisperInfo(type, msg))
        message?.contentType = IMElemType.Whisper
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * For voice, the path and duration are serialized into a voice record (status defaults to 1).
     * That JSON becomes the whiMsg, so it is encoded twice: once as the voice and once inside the
     * WhisperInfo.
     */
    constructor(duration: Long, filePath: String) : this(
        JsonUtils.getJsonStr(voice(filePath, duration)),
        IMElemType.VoiceNew
    )

    /**
     * Replaces the voice payload of an existing message with the same double encoding. Only the
     * in-memory msg changes; nothing is written to the database here.
     */
    fun setMessage(
        duration: Long, filePath: String
    ) {
        message?.msg = JsonUtils.getJsonStr(
            WhisperMsg.WhisperInfo(
                IMElemType.VoiceNew, JsonUtils.getJsonStr(voice(filePath, duration))
            )
        )
    }

    /**
     * The summary depends only on the direction, never on the content, so a whisper's text does
     * not appear in previews.
     */
    override fun getSummary(): String {
        return if (isSelf) {
            StringUtils.getString(R.string.im_you_send_a_whisper)
        } else {
            StringUtils.getString(R.string.im_you_receive_a_whisper)
        }
    }

    /**
     * Each call inflates new child views into bubbleView and the tip container. It reads the
     * WhisperInfo once, and the click listeners below mutate that same instance.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {

        // The lock overlay carries the lock icon and the countdown text. It is added to the
        // holder's tip view, and the countdown starts hidden.
        val lockView =
            LayoutInflater.from(context).inflate(R.layout.view_chat_whisper_lock, null)
        val ivLock = lockView.findViewById<ImageView>(R.id.iv_lock)
        val tvWhiTime = lockView.findViewById<TextView>(R.id.tv_whi_time)
        val ivStatus = holder.getView<ImageView>(R.id.iv_status)

        getTipView(holder)?.addView(lockView)

        tvWhiTime.visibility = View.GONE

        // Countdown length in seconds, chosen per type below. A type not handled here keeps 0.
        var timeLimit = 0

        val whisperInfo = getWhisperInfo()

        when (whisperInfo?.whiType) {
            IMElemType.Text -> {
                whisperInfo.apply {
                    // Messages of up to 20 characters get 10 s; each started block of 10 further
                    // characters adds 5 s. Example: 21 chars gives ceil(0.1)=1 → 15 s, 30 gives
                    // ceil(1.0)=1 → 15 s, and 31 gives ceil(1.1)=2 → 20 s.
                    timeLimit =
                        if (whiMsg.length <= 20) {
                            10
                        } else {
                            ceil((whiMsg.length - 20) / 10.0).toInt() * 5 + 10
                        }

                    val view =
                        LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)

                    val msgText = view.findViewById<AutoLinkTextView>(R.id.tv_msg)

                    EmojixUtils.wrapView(msgText)
                    // The sender always sees the plaintext with the lock icon. The receiver sees a
                    // fixed placeholder and an icon until readTime exists.
                    if (isSelf) {
                        ivLock.visibility = View.VISIBLE
                        tvWhiTime.visibility = View.GONE
                        msgText.setText(whiMsg)
                        msgText.textColorResource = R.color.gray_23242B
                        msgText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                    } else {
                        if (readTime == null) {
                            ivLock.visibility = View.VISIBLE
                            tvWhiTime.visibility = View.GONE
                            msgText.text = "点击查看"

                            msgText.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.whispers_icon_txt, 0
                            )

                        } else {
                            ivLock.visibility = View.GONE
                            tvWhiTime.visibility = View.VISIBLE
                            msgText.setText(whiMsg)
                            msgText.textColorResource = R.color.white
                            msgText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    }

                    // The bubble takes all clicks. The text view only mirrors the bubble's pressed
                    // state, and a tap on an auto-detected link is turned into a long click on the
                    // bubble.
                    bubbleView.isClickable = true
                    msgText.isClickable = false
                    msgText.isLongClickable = false
                    msgText.isDuplicateParentStateEnabled = true
                    msgText.setAutoLinkOnClickListener { _, _ ->
                        bubbleView.performLongClick()
                    }
                    // Only the receiver's first tap does anything. updateWhisperReadTime must run
                    // before addDownMsg, because addDownMsg reads readTime with !!, which is null
                    // until then.
                    bubbleView.setOnClickListener {
                        if (isSelf) {
                            return@setOnClickListener
                        }
                        if (readTime != null) {
                            return@setOnClickListener
                        }
                        ivLock.visibility = View.GONE
                        tvWhiTime.visibility = View.VISIBLE
                        msgText.setText(whiMsg)
                        msgText.textColorResource = R.color.white
                        msgText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        updateWhisperReadTime(this)
                        // The countdown runs for timeLimit × 1000 ms from the stored readTime and
                        // is shown in tvWhiTime. Example: a 31-character text gives 20000 ms.
                        WhisperDownUtils.getInstance()
                            .addDownMsg(
                                message!!.chatId,
                                message!!.serverId!!, readTime!!, 1000L * timeLimit, tvWhiTime
                            )
                        showDelBtn(ivStatus)

                        // Posts a look system message on the event bus so the sender learns the
                        // whisper was opened.
                        sendSystemLookMsg()
                    }
                    bubbleView.addView(view)
                }
            }

            IMElemType.Image -> {
                whisperInfo.apply {

                    // Image whispers get a fixed 30 s countdown.
                    timeLimit = 30

                    val view =
                        LayoutInflater.from(context).inflate(R.layout.item_msg_whisper_img, null)

                    val imgView = view.findViewById<ImageView>(R.id.iv_img)
                    val tipText = view.findViewById<TextView>(R.id.tv_img_tip)
                    val bgView = view.findViewById<View>(R.id.v_bg)
                    // The sender's bubble shows the image itself. The receiver's bubble never
                    // loads it and only shows a tip with an icon on a blue background; the image
                    // is seen in the full-screen activity.
                    if (isSelf) {
                        ImageLoader.with()
                            .url(whiMsg)
                            .into(imgView)
                        imgView.visibility = View.VISIBLE
                        tipText.gone()
                        bgView.backgroundResource = R.drawable.rect_black_10dp
                    } else {
                        imgView.visibility = View.GONE
                        tipText.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.whispers_img_icon_white, 0, 0
                        )
                        tipText.textColorResource = R.color.white
                        bgView.backgroundResource = R.drawable.rect_blue_10dp
                        if (readTime == null) {
                            ivLock.visibility = View.VISIBLE
                            tvWhiTime.visibility = View.GONE
                        } else {
                            ivLock.visibility = View.GONE
                            tvWhiTime.visibility = View.VISIBLE
                        }
                    }
                    bubbleView.addView(view)

                    // When isWhisperNot reports the message missing from the database or turned
                    // into a System message, the tap is ignored entirely.
                    bubbleView.setOnClickListener {
                        if (!isWhisperNot()) {
                            return@setOnClickListener
                        }
                        // Only the receiver's first open stamps readTime, starts the timer and
                        // notifies the sender. Every permitted tap still opens the viewer. For the
                        // sender, the extraId passed to the viewer is null.
                        if (!isSelf && readTime == null) {
                            ivLock.visibility = View.GONE
                            tvWhiTime.visibility = View.VISIBLE
                            updateWhisperReadTime(this)
                            WhisperDownUtils.getInstance()
                                .addDownMsg(
                                    message!!.chatId,
                                    message!!.serverId!!,
                                    readTime!!,
                                    1000L * timeLimit,
                                    tvWhiTime
                                )

                            sendSystemLookMsg()
                            showDelBtn(ivStatus)
                        }

                        context.startActivity<ChatImageWhisperActivity>(
                            "extraUrl" to whiMsg, "extraId" to (if (isSelf) null else message?.serverId)
                        )

                    }

                }
            }

            IMElemType.VoiceNew, IMElemType.Voice -> {
                whisperInfo.apply {
                    // Voice gets 6 s, which matches the 1000L * 6 used in the voice click and
                    // playback callbacks.
                    timeLimit = 6
                    initVoice(bubbleView, holder, context, this, tvWhiTime, ivLock, ivStatus)
                }
            }

            else -> {}
        }

        // On every bind of an already-read whisper, the countdown is registered again from the
        // stored readTime and the type's limit, and the delete button is shown.
        whisperInfo?.apply {
            if (readTime != null) {

                showDelBtn(ivStatus)

                WhisperDownUtils.getInstance()
                    .addDownMsg(
                        message!!.chatId,
                        message!!.serverId!!,
                        readTime!!,
                        1000L * timeLimit,
                        tvWhiTime
                    )
            }
        }

        // The delete action exists only on the receiver's side and does nothing until the whisper
        // has been read. It cancels the countdown, deletes the stored message by serverId in a
        // Single conversation, and then posts EventChatDelMsg with code 2.
        if (!isSelf) {
            holder.setOnClickListener(R.id.iv_status) {

                whisperInfo?.apply {
                    if (readTime != null) {
                        WhisperDownUtils.getInstance().clearDownMsg(message!!.serverId!!)
                        IMManagerExt.getInstance().messageManager
                            .delMsgByServerId(
                                message!!.chatId,
                                IMConversationType.Single,
                                message!!.serverId!!
                            )

                        EventBusUtils.post(
                            EventChatDelMsg(
                                message!!.chatId,
                                message!!.serverId!!,
                                2
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Acts only for the receiver. The tag on ivStatus must equal this message's serverId, which
     * stops a recycled status view of another row from being changed.
     */
    fun showDelBtn(ivStatus: ImageView?) {
        if (!isSelf && (ivStatus?.tag == message?.serverId)) {
            ivStatus?.setImageResource(R.drawable.close_red)
            ivStatus?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the voice bubble, sets the lock and status indicators, and handles tap-to-play or
     * tap-to-stop.
     */
    private fun initVoice(
        bubbleView: RelativeLayout,
        holder: ViewHolder,
        context: Context,
        whisperInfo: WhisperMsg.WhisperInfo,
        tvWhiTime: TextView,
        ivLock: ImageView,
        ivStatus: ImageView?
    ) {
        val progressBar = holder.getView<ProgressBar>(R.id.pb_send)
        val voiceView = AudioView_V2111(context)
        // The bubble style is chosen from the direction. This reads message with !!, so message
        // must be set.
        voiceView.setAudioFromStyle(!message?.isSelf!!)

        val temp = whisperInfo.whiMsg
        // whiMsg is parsed as a voice record. Empty or malformed JSON gives null, which leaves no
        // duration and a bubble width of 0.
        val voice: voice? = if (!TextUtils.isEmpty(temp)) {
            try {
                val gson = JsonUtils.getDefaultGson()
                gson.fromJson(temp, WhisperMessage.voice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        val voiceWidth: Int
        when {
            null != voice -> {
                voiceView.setDuration(voice.duration)
                voiceWidth = DensityUtil.getVoiceWidthByDuration(context, voice.duration)
            }
            else -> {
                voiceWidth = 0
            }
        }

        // For the receiver: once read, the countdown replaces the lock. Before that, the status
        // view shows an unplayed marker unless voice.status is 0, the value updateVoiceStatus
        // writes when playback starts.
        if (!message?.isSelf!!) {
            if (whisperInfo.readTime != null) {
                ivLock.visibility = View.GONE
                tvWhiTime.visibility = View.VISIBLE
                showDelBtn(ivStatus)
            } else {
                ivStatus?.visibility = if (voice?.status == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                ivStatus?.setImageResource(R.drawable.oval_red_white)
            }
        }
        bubbleView.addView(voiceView)

        voiceView.layoutParams?.width = voiceWidth
        // If the shared player is already playing this path, as after a rebind during playback,
        // the playing state is restored instead of being reset.
        if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
            ivStatus?.visibility = View.GONE
            playVoice(voiceView, progressBar, ivStatus, voice!!, whisperInfo, ivLock, tvWhiTime)
        } else {
            voiceView.stop()
        }

        // A tap during playback stops it. A receiver who has not yet been marked read gets
        // readTime now and a 6 s countdown, the same as when playback completes.
        bubbleView.setOnClickListener {
            if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
                AppAudioPlayer.getInstance().stop()
                voiceView.stop()
                if (!isSelf) {
                    if (whisperInfo.readTime != null) {
                        return@setOnClickListener
                    }
                    ivLock.visibility = View.GONE
                    tvWhiTime.visibility = View.VISIBLE
                    updateWhisperReadTime(whisperInfo)
                    WhisperDownUtils.getInstance()
                        .addDownMsg(
                            message!!.chatId,
                            message!!.serverId!!,
                            whisperInfo.readTime!!,
                            1000L * 6,
                            tvWhiTime
                        )
                    showDelBtn(ivStatus)
                }
                return@setOnClickListener
            }

            // When the im/voice_type preference is true, ChatVoicePlay(true) is posted before
            // playback begins.
            if (SPUtils.get("im", "voice_type", false)) {
                EventBusUtils.post(ChatVoicePlay(true))
            }

            playAudio(voiceView, voice, progressBar, ivStatus, ivLock, tvWhiTime, whisperInfo)

            // playAudio is asynchronous, so for an unread receiver the look message goes out
            // before the download finishes. In every other case an existing readTime is wiped: the
            // lock returns, storage is updated and the countdown is cancelled. STOP or COMPLETE
            // stamps a new readTime later.
            if (!isSelf && whisperInfo.readTime == null) {

                sendSystemLookMsg()

            } else {

                if (whisperInfo.readTime != null) {
                    whisperInfo.readTime = null
                    ivLock.visibility = View.VISIBLE
                    tvWhiTime.visibility = View.GONE
                    clearWhisperReadTime(whisperInfo)
                    WhisperDownUtils.getInstance().clearDownMsg(message!!.serverId!!)
                }
            }
        }
    }

    /**
     * Downloads the voice file, then plays it through the shared AppAudioPlayer. Bubble state
     * follows the player's START, STOP/COMPLETE and error callbacks.
     */
    private fun playAudio(
        voiceView: AudioView_V2111,
        voice: voice?,
        progressBar: ProgressBar?,
        ivStatus: ImageView?,
        ivLock: ImageView,
        tvWhiTime: TextView,
        whisperInfo: WhisperMsg.WhisperInfo
    ) {
        // The receiver sees a progress bar in place of the status marker while the download runs.
        if (!isSelf) {
            progressBar?.visibility = View.VISIBLE
            ivStatus?.visibility = View.GONE
        }
        // With no path there is nothing to download, so the receiver is left with the progress bar
        // visible next to the toast.
        if (voice?.path.isNullOrEmpty()) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_not_exsit))
        } else {
            FileDownloadUtils.getInstance()
                .downVoiceFile(voice?.path!!, message?.chatId,
                    { file ->
                        if (FileUtils.getFileLength(file) == 0L) {
                            ToastUtil.showShort(
                                Utils.getContext().getString(R.string.im_voice_file_error)
                            )
                            if (!isSelf) {
                                progressBar?.visibility = View.GONE
                                ivStatus?.visibility = View.VISIBLE
                            }
                            return@downVoiceFile
                        }

                        // Checked again after the download, because the whisper may have been
                        // recalled or deleted while the file was loading.
                        if (!isWhisperNot()) {
                            return@downVoiceFile
                        }

                        // The STOP/COMPLETE branch reaches these views only through weak
                        // references, so each of its view updates is skipped if that view has been
                        // collected.
                        val audioView = WeakReference<AudioView_V2111>(voiceView)
                        val ivLockTemp = WeakReference(ivLock)
                        val tvWhiTimeTemp = WeakReference(tvWhiTime)
                        val ivStatusTemp = WeakReference(ivStatus)
                        val souce = MediaHttpSouce(object : IMediaSource {
                            override fun onAction(action: AudioAction) {
                                when (action) {
                                    // Every stop or completion on the receiver's side stamps a new
                                    // readTime from the device clock and starts a 6 s countdown.
                                    // Example: stopping at time T deletes the whisper's view state
                                    // at T + 6000 ms.
                                    AudioAction.STOP, AudioAction.COMPLETE -> {
                                        LogUtil.e(
                                            "关" + voice.path
                                        )
                                        audioView.get()?.stop()
                                        if (!isSelf) {
                                            ivLockTemp.get()?.visibility = View.GONE
                                            tvWhiTimeTemp.get()?.visibility = View.VISIBLE
                                            updateWhisperReadTime(whisperInfo)
                                            WhisperDownUtils.getInstance()
                                                .addDownMsg(
                                                    message!!.chatId,
                                                    message!!.serverId!!,
                                                    whisperInfo.readTime!!,
                                                    1000L * 6,
                                                    tvWhiTimeTemp.get()
                                                )
                                            ivStatusTemp.get()?.let { showDelBtn(it) }
                                        }
                                    }
                                    // On START the receiver's copy is marked played (status 0) in
                                    // storage, and whiMsg is rewritten so later binds hide the
                                    // unplayed marker.
                                    AudioAction.START -> {
                                        voiceView.start()
                                        if (!isSelf) {
                                            progressBar?.visibility = View.GONE
                                            ivStatus?.visibility = View.GONE
                                            updateVoiceStatus(voice)
                                            whisperInfo.whiMsg =
                                                JsonUtils.getJsonStr(
                                                    voice
                                                )
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }

                            override fun getPath(): String {
                                return voice?.path!!
                            }

                            // Returns the downloaded file, or IMediaSource.EMPTY_FILE if the
                            // callback delivered none.
                            override fun prepare(): File {
                                return file ?: IMediaSource.EMPTY_FILE
                            }

                            // After the base handling, the animation stops, the downloaded file is
                            // deleted and the receiver's status marker comes back.
                            override fun error(what: Int, extra: Int, e: String) {
                                super.error(what, extra, e)
                                voiceView.stop()
                                ToastUtil.showShort(
                                    Utils.getContext().getString(R.string.im_voice_play_error)
                                )
                                FileUtils.deleteFile(file)
                                if (!isSelf) {
                                    progressBar?.visibility = View.GONE
                                    ivStatus?.visibility = View.VISIBLE
                                }
                            }
                        })
                        // Attaches a sensor listener to the source before the player is prepared
                        // and started. prepare comes before start.
                        souce.audioSensorListener = AudioSensorListener(voiceView.context)
                        AppAudioPlayer.getInstance().prepare(souce)
                        AppAudioPlayer.getInstance().start()
                    },
                    { _ ->
                        progressBar?.visibility = View.GONE
                        ToastUtil.showShort(
                            Utils.getContext().getString(R.string.im_voice_play_error)
                        )
                    })
        }
    }

    /**
     * Restores the playing look on a rebind during playback. It applies the same effects as START:
     * animation, hidden indicators, the played status and a rewritten whiMsg.
     */
    private fun playVoice(
        audioView: AudioView_V2111,
        progressBar: ProgressBar?,
        ivStatus: ImageView?,
        voice: voice,
        whisperInfo: WhisperMsg.WhisperInfo,
        ivLock: ImageView,
        tvWhiTime: TextView
    ) {
        audioView.start()
        if (!isSelf) {
            progressBar?.visibility = View.GONE
            ivStatus?.visibility = View.GONE
            updateVoiceStatus(voice)
            whisperInfo.whiMsg = JsonUtils.getJsonStr(voice)
        }
        val audioViewTemp = WeakReference<AudioView_V2111>(audioView)
        val ivLockTemp = WeakReference(ivLock)
        val tvWhiTimeTemp = WeakReference(tvWhiTime)
        val ivStatusTemp = WeakReference(ivStatus)
    }

    /**
     * Sets status to 0 and writes a new WhisperInfo built only from VoiceNew and the voice JSON
     * into storage, in the same argument position updateWhisperReadTime uses; every other argument
     * is null. The in-memory message.msg is not touched. Both dbId and voice are read with !!.
     */
    fun updateVoiceStatus(voice: voice?) {
        voice?.status = 0
        IMManagerExt.getInstance().messageManager
            .updateMessageInfo(
                message?.dbId!!, null, null,
                JsonUtils.getJsonStr(
                    WhisperMsg.WhisperInfo(
                        IMElemType.VoiceNew,
                        JsonUtils.getJsonStr(voice!!)
                    )
                ), null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
    }

    /**
     * Voice payload. status starts at 1 for an unplayed clip and is set to 0 once playback has
     * started.
     */
    data class voice(var path: String, var duration: Long, var status: Int? = 1)

    /**
     * Stamps readTime from the device clock, reserializes the info into message.msg and persists
     * it by dbId. info and dbId are required non-null by the !! reads.
     */
    protected fun updateWhisperReadTime(
        info: WhisperMsg.WhisperInfo?
    ) {
        info?.apply {
            readTime = System.currentTimeMillis()
        }
        message?.apply {
            msg = JsonUtils.getJsonStr(info!!)
        }
        IMManagerExt.getInstance().messageManager
            .updateMessageInfo(
                message?.dbId!!, null, null,
                JsonUtils.getJsonStr(info), null, null, null,
                null, null, null, null, null, null, null
            )
    }

    /**
     * Reverses updateWhisperReadTime: readTime becomes null and the same JSON is written to memory
     * and storage, so the whisper counts as unread again.
     */
    protected fun clearWhisperReadTime(
        info: WhisperMsg.WhisperInfo?,
    ) {
        info?.apply {
            readTime = null
        }
        message?.apply {
            msg = JsonUtils.getJsonStr(info!!)
        }
        IMManagerExt.getInstance().messageManager
            .updateMessageInfo(
                message?.dbId!!, null, null,
                JsonUtils.getJsonStr(info), null, null, null,
                null, null, null, null, null, null, null
            )
    }

    /**
     * Returns true ("still valid") for a message that has no serverId, or a serverId of 0, as
     * before sending. Otherwise it looks the message up by chat, type and serverId, and returns
     * false when it is missing or has become a System message.
     */
    protected fun isWhisperNot(): Boolean {
        if (message == null || message?.serverId == null || message?.serverId == 0L) {
            return true
        }

        val msgTemp = IMManagerExt.getInstance().messageManager.getMsgByServer(
            message?.chatId!!,
            message?.type!!,
            message?.serverId!!
        )

        if (msgTemp == null) {
            return false
        }

        if (msgTemp.contentType == IMElemType.System) {
            LogUtil.e("sssss被撤回了----")
            return false
        }

        return true
    }

    /**
     * Builds a whisper look system message from the serverId as a string and posts it on the event
     * bus as ChatSendMsg. A null serverId becomes the string "null".
     */
    private fun sendSystemLookMsg() {
        val lookMessage = SystemMessageFactory
            .newWhisperLook(message?.serverId.toString())
            .message!!
        EventBusUtils.post(ChatSendMsg(lookMessage))
    }

    /**
     * Parses msg afresh on each call, so every call returns a separate object. Empty or malformed
     * JSON yields null rather than an exception.
     */
    fun getWhisperInfo(): WhisperMsg.WhisperInfo? {
        var whisperInfo: WhisperMsg.WhisperInfo? = null
        val temp = message?.msg
        if (!TextUtils.isEmpty(temp)) {

            try {

                val gson = JsonUtils.getDefaultGson()
                whisperInfo = gson.fromJson(temp, WhisperMsg.WhisperInfo::class.java)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return whisperInfo
    }

    /**
     * Stops the shared player only if it is currently playing this message's voice file. Text and
     * image whispers, and voice payloads that cannot be parsed, are left alone.
     */
    fun delStopVoice() {
        getWhisperInfo()?.let {
            if (it.whiType == IMElemType.Voice || it.whiType == IMElemType.VoiceNew) {
                var voice: voice? = null
                val temp = it.whiMsg
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        val gson = JsonUtils.getDefaultGson()
                        voice = gson.fromJson(temp, WhisperMessage.voice::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                voice?.let {
                    if (AppAudioPlayer.getInstance().isPlayingByPath(it.path)) {
                        AppAudioPlayer.getInstance().stop()
                    }
                }
            }
        }
    }
}
