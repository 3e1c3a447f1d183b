/*
 * Builds and drives a bottom-sheet dialog that shows a group's pinned message: the sender's name,
 * the send time and a body chosen by the content type. Text is shown in full, images are scaled,
 * voice gets a one-line summary and video gets a square thumbnail. The dialog is created on the
 * first `showDialog` call and then reused. `setData` installs a convert listener that binds the
 * views from the current `groupTop`, and `refreshData` swaps `groupTop` before installing it
 * again. The locate and reply buttons post EventBus events, while image and video taps open
 * `ChatImageAndVideoActivity`. The voice helpers download the file and hand it to the shared
 * `AppAudioPlayer`, which is stopped whenever the dialog is dismissed.
 */
package com.jallalia.module.im.ui.chat.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatMsgReply
import com.jallalia.im.basic.event.EventGroupTopLoc
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.utils.MediaHttpSouce
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.module.im.widget.AudioView_V2111
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the context and the pinned message that every binder and click handler reads at the moment
 * it runs, so replacing `groupTop` changes what later clicks act on.
 */
class GroupTopMsgUtils {
    var context: Context
    var groupTop: BeanGroupTop

    constructor(context: Context, groupTop: BeanGroupTop) {
        this.context = context
        this.groupTop = groupTop
    }

    /**
     * Null until the first `showDialog`; `isShow`, `dismiss` and `refreshData` all tolerate null
     * and then do nothing to a dialog.
     */
    private var mDialog: NiceDialog? = null


    /**
     * Builds a one-line plain summary. Media types map to localized summary strings, while At,
     * Reply, ReplyNew and TextNew parse the JSON content and return one field. Text returns the
     * raw content, and any other type returns "". For example, a TextNew row whose content fails
     * to parse yields "" rather than throwing.
     */
    fun getContent(): String {
        return when (IMElemType.convert(groupTop.contentType)) {
            IMElemType.VoiceNew, IMElemType.Voice -> Utils.getContext()
                .getString(R.string.im_summary_voice)
            IMElemType.Video -> Utils.getContext().getString(R.string.im_summary_video)
            IMElemType.ImageNew, IMElemType.Image -> Utils.getContext()
                .getString(R.string.im_summary_image)
            IMElemType.At -> {
                val contentAt = groupTop.content
                var msgAt: MsgAt? = null
                // Empty content skips Gson entirely. A parse exception is printed and swallowed,
                // so `msgAt` stays null and the branch returns "".
                if (!TextUtils.isEmpty(contentAt)) {
                    try {
                        msgAt = JsonUtils.getDefaultGson().fromJson(contentAt, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (msgAt != null) {
                    msgAt.content ?: ""
                } else ""
            }

            IMElemType.Reply -> {
                val contentRe = groupTop.content
                var msgRe: MsgReply? = null
                if (!TextUtils.isEmpty(contentRe)) {
                    try {
                        msgRe =
                            JsonUtils.getDefaultGson().fromJson(contentRe, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (msgRe != null) {
                    msgRe.rc ?: ""
                } else ""
            }

            IMElemType.ReplyNew -> {
                val contentReNew = groupTop.content
                var msgReNew: MsgReplyNew? = null
                if (!TextUtils.isEmpty(contentReNew)) {
                    try {
                        msgReNew = JsonUtils.getDefaultGson()
                            .fromJson(contentReNew, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (msgReNew != null) {
                    msgReNew.replyContent ?: ""
                } else ""
            }

            IMElemType.Text -> {
                // Plain Text rows store the message body directly, so there is nothing to parse.
                groupTop.content
            }

            IMElemType.TextNew -> {
                val contentNew = groupTop.content
                var msgNew: MsgText? = null
                if (!TextUtils.isEmpty(contentNew)) {
                    try {
                        msgNew = JsonUtils.getDefaultGson().fromJson(contentNew, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (msgNew != null) {
                    msgNew.content ?: ""
                } else ""
            }
            else -> ""
        }
    }

    fun isVisib() {
        groupTop.groupId
    }


    /**
     * Reports false before the dialog exists as well as while it is hidden.
     */
    fun isShow(): Boolean{
        return mDialog?.isVisible ?: false
    }

    /**
     * Replaces the message and reinstalls the binder. If the dialog was never created, only
     * `groupTop` changes.
     */
    fun refreshData(groupTop: BeanGroupTop) {
        this.groupTop = groupTop
        setData()
    }

    /**
     * The listener is cleared before dismissing because the anonymous binder holds references to
     * this helper and the bound views.
     */
    fun dismiss() {
        mDialog?.setConvertListener(null)
        mDialog?.dismiss()
    }


    // 展示群置顶
    fun showDialog() {
        // Created lazily and kept, so repeated calls reuse one dialog; the listeners and flags
        // below are reapplied on every call.
        if (mDialog == null) {
            mDialog = NiceDialog.init().setLayoutId(R.layout.dialog_top_msg)
        }
        // Only `dismiss` does work. It stops the shared player whatever it is playing, so voice
        // audio does not outlive the dialog.
        mDialog?.setDismissListener(object : DialogInterface {
            override fun dismiss() {
                AppAudioPlayer.getInstance().stop()
            }

            override fun cancel() {}
        })
        // Called before `show` so the binder is already in place when the dialog builds its views.
        setData()
        mDialog?.setOutCancel(false)?.setShowBottom(true)
        mDialog?.let {
            show(it, context)
        }
    }


    private fun setData() {
        mDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog1: BaseNiceDialog) {
                // A missing contact gives a null friend, so the name text is set from null.
                val friend = IMFriendsManager.getInstance().getContactInfo(groupTop.senderId)
                holder.setText(R.id.tv_name, friend?.getFriendName())
                holder.setText(
                    R.id.tv_time,
                    TimeUtils.millis2String(
                        groupTop.sendTime,
                        SimpleDateFormat(
                            context.getString(R.string.im_time_format),
                            Locale.getDefault()
                        )
                    )
                )
                val tvMsg = holder.getView<TextView>(R.id.tv_msg)
                val ivMsg = holder.getView<ImageView>(R.id.iv_msg)
                val ivPlay = holder.getView<ImageView>(R.id.iv_play)
                val tvLook = holder.getView<TextView>(R.id.tv_look)
                val tvReply = holder.getView<TextView>(R.id.tv_reply)
                // Every optional view is hidden first. Without this, a rebind after the pinned
                // message changes type could leave the previous type's views visible.
                tvMsg.visibility = View.GONE
                ivMsg.visibility = View.GONE
                ivPlay.visibility = View.GONE
                tvLook.gone()
                tvReply.gone()
                val type = IMElemType.convert(groupTop.contentType)
                when (type) {
                    // Text, TextNew and At show the full content from `MessageTextManager`. The
                    // text view scrolls so long messages fit, and both locate and reply are
                    // offered.
                    IMElemType.Text,
                    IMElemType.TextNew,
                    IMElemType.At,
                    -> {
                        EmojixUtils.wrapView(tvMsg)
                        tvMsg.visibility = View.VISIBLE
                        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
                        tvMsg.text = MessageTextManager.getInstance()
                            .getContentAll(type, groupTop.content)
                        tvLook.visible()
                        tvReply.visible()
                    }

                    // Images offer both locate and reply. Sizing happens later in `setImageMsg`,
                    // once the bitmap has loaded.
                    IMElemType.ImageNew,
                    IMElemType.Image,
                        -> {
                        tvLook.visible()
                        tvReply.visible()
                        ivMsg.visibility = View.VISIBLE
                        setImageMsg(ivMsg)
                    }

                    // The member lookup runs only when both `groupId` and `senderId` are non-null.
                    // If no member is found, the text becomes ":" followed by the voice summary.
                    // Voice offers locate but not reply.
                    IMElemType.VoiceNew,
                    IMElemType.Voice,
                        -> {
                        val member =
                            groupTop.groupId?.let {
                                groupTop.senderId?.let { it1 ->
                                    IMGroupManager.getInstance()
                                        .getGroupMemberInfo(it, it1)
                                }
                            }
                        tvMsg.visible()
                        tvLook.visible()
                        tvMsg.text = (member?.getFriendOrGroupName() ?: "") + ":" +
                                Utils.getContext().getString(R.string.im_summary_voice)
                    }

                    // Video gets a fixed 120dp square thumbnail with a play overlay. Width and
                    // height are set only when the view already has layout params.
                    IMElemType.Video,
                        -> {
                        ivMsg.visibility = View.VISIBLE
                        ivPlay.visibility = View.VISIBLE
                        tvLook.visible()
                        tvReply.visible()
                        ivMsg.layoutParams?.let {
                            ivMsg.layoutParams.width =
                                DensityUtil.dp2px(context, 120)
                        }
                        ivMsg.layoutParams?.let {
                            ivMsg.layoutParams.height =
                                DensityUtil.dp2px(context, 120)
                        }
                        setVideoMsg(ivMsg)
                        // 视频查看
                    }
                    else -> {}
                }


                // The cancel button closes the dialog through the instance passed into the binder.
                holder.setOnClickListener(R.id.tv_sticker_cancel) { dialog1.dismiss() }

                // Posts the group, server message id and send time so that a listener can scroll
                // the chat to the pinned message, then closes the dialog.
                tvLook.setOnClickListener {
                    EventBusUtils.post(
                        EventGroupTopLoc(
                            groupTop.groupId,
                            groupTop.msgId,
                            groupTop.sendTime
                        )
                    )
                    dialog1.dismiss()
                }
                // 回复
                tvReply.setOnClickListener {
                    // The dialog is dismissed first. The reply event is then posted on the default
                    // dispatcher after a 200 ms delay, not immediately on the click thread.
                    dialog1.dismiss()
                    mLaunch(mDefault) {
                        mDelay(200)
                        var typeReply = IMElemType.convert(groupTop.contentType)
                        // An unknown content type falls back to TextNew, so the reply event always
                        // carries a non-null type.
                        typeReply = typeReply ?: IMElemType.TextNew
                        // The message is assembled from the pinned fields alone, with 0L as its
                        // first argument, rather than being loaded from the local database.
                        val imgReply = IMBeanMessage(
                            0L,
                            chatId = groupTop.groupId,
                            serverId = groupTop.msgId,
                            contactId = groupTop.senderId,
                            msg = groupTop.content,
                            createTime = groupTop.sendTime,
                            contentType = typeReply
                        )
                        EventBusUtils.post(EventChatMsgReply(imgReply))
                    }
                }
            }
        }
        )
    }


    @SuppressLint("CheckResult")
    private fun setVideoMsg(ivMsg: ImageView) {
        val contentReplyNew = groupTop.content
        var msgReplyNew: MsgVideo? = null
        if (!TextUtils.isEmpty(contentReplyNew)) {
            try {
                msgReplyNew = JsonUtils.getDefaultGson()
                    .fromJson(contentReplyNew, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (msgReplyNew != null) {
            ImageLoader.with().url(msgReplyNew.snapshot).into(ivMsg)
            ivMsg.setOnClickListener {
                // The viewer opens anchored to the local database row only when a stored message
                // with this server id exists and its type matches the pinned type. Otherwise it
                // opens standalone with zero ids, a null conversation type and `noScroll`.
                val dbMsg =
                    IMManagerExt.getInstance().messageManager.getMsgByServerIdWithTrue(
                        groupTop.groupId,
                        IMConversationType.Group,
                        groupTop.msgId
                    )
                if (dbMsg != null && IMElemType.convert(groupTop.contentType) == dbMsg.contentType) {
                    ChatImageAndVideoActivity.startActivity(
                        context,
                        groupTop.groupId,
                        IMConversationType.Group,
                        dbMsg.dbId,
                        msgReplyNew.snapshot,
                        msgReplyNew.videoPath,
                        msgReplyNew.duration,
                        it,
                        showLocate = true,
                    )
                } else {
                    ChatImageAndVideoActivity.startActivity(
                        context,
                        0,
                        null,
                        0,
                        msgReplyNew.snapshot,
                        msgReplyNew.videoPath,
                        msgReplyNew.duration,
                        it,
                        noScroll = true
                    )
                }
            }
        }
    }



    /**
     * Sets the voice duration and scales the view width by it. A click toggles playback: if the
     * player is already playing this path it stops, otherwise it starts playing. When parsing
     * failed, the path is null and `playAudio` shows a "file not exist" toast.
     */
    private fun setVoiceMsg(audioView: AudioView_V2111) {
        val voiceContent = groupTop.content
        var voice: MsgVoice? = null
        if (!TextUtils.isEmpty(voiceContent)) {
            try {
                voice = JsonUtils.getDefaultGson().fromJson(voiceContent, MsgVoice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (voice != null) {
            audioView.setDuration(voice.duration)
            audioView.layoutParams.width =
                DensityUtil.getVoiceWidthByDuration(context, voice.duration)
        }
        audioView.setOnClickListener(View.OnClickListener {
            // The player's current path is compared with this voice path, so a second tap on the
            // same view acts as stop.
            if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
                AppAudioPlayer.getInstance().stop()
                audioView.stop()
            } else {
                playAudio(audioView, voice?.path, null, null)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun setImageMsg(ivMsg: ImageView) {
        val contentType = IMElemType.convert(groupTop.contentType)
        val url = MessageImageManager.getMsgImageUrl(contentType, groupTop.content)
        // The target length for the longer side of the displayed image.
        val targetWidth: Int = DensityUtil.getPercentWidthSizeBigger(context, 300)
        ImageLoader.with(context).url(url).asRounded(5).asBitmap().into(
            object : SimpleTarget<Bitmap>(600, 600) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val width = resource.width
                    val height = resource.height
                    // The longer side is scaled to `targetWidth` and the aspect ratio is kept. For
                    // example, a 600x300 bitmap with a `targetWidth` of 450 gives a scale of 0.75,
                    // so the view becomes 450x225.
                    var max = if (width < height) height.toFloat() else width.toFloat()
                    val scale: Float = targetWidth * 1.0f / max
                    val scalewidth = (width * scale).toInt()
                    val scaleHeight = (height * scale).toInt()
                    // The layout params are changed before the bitmap is set, and only when they
                    // already exist.
                    ivMsg.layoutParams?.width = scalewidth
                    ivMsg.layoutParams?.height = scaleHeight
                    ivMsg.setImageBitmap(resource)
                }
            }
        )
        // Follows the same rule as video: anchor to the local row when it exists with a matching
        // type, otherwise open standalone. An empty video path and zero duration mark it as an
        // image.
        ivMsg.setOnClickListener {
            val msg =
                IMManagerExt.getInstance().messageManager.getMsgByServerIdWithTrue(
                    groupTop.groupId,
                    IMConversationType.Group,
                    groupTop.msgId
                )
            Mloger.e("----------msg==$msg")
            if (msg != null && IMElemType.convert(groupTop.contentType) == msg.contentType) {
                ChatImageAndVideoActivity.startActivity(
                    context,
                    groupTop.groupId,
                    IMConversationType.Group,
                    msg.dbId,
                    url,
                    "",
                    0,
                    it,
                    showLocate = true
                )
            } else {
                ChatImageAndVideoActivity.startActivity(
                    context,
                    0,
                    null,
                    0,
                    url,
                    "",
                    0,
                    it,
                    noScroll = true
                )
            }
        }
    }

    /**
     * Plays a voice file. An empty or null path shows a toast and returns. Otherwise the file is
     * downloaded for this group. A zero-length result shows a toast, and any other result is
     * wrapped as a media source and started on the shared player. A failed download shows a toast
     * and ignores the error text.
     */
    private fun playAudio(
        audioView: AudioView_V2111,
        path: String?,
        progressBar: ProgressBar?,
        ivStatus: ImageView?
    ) {
        if (path == null || path.isEmpty()) {
            ToastUtil.showShort(
                Utils.getContext().getString(R.string.im_voice_file_not_exsit)
            )
            return
        }
        // The original path is kept as the source's identity, and it is what `isPlayingByPath`
        // compares against.
        val audioPath = path
        FileDownloadUtils.getInstance().downVoiceFile(path, groupTop.groupId, { file: File ->
            if (FileUtils.getFileLength(file) == 0L) {
                ToastUtil.showShort(
                    Utils.getContext().getString(R.string.im_voice_file_error)
                )
                return@downVoiceFile
            }
            val souce = MediaHttpSouce(object : IMediaSource {
                override fun getPath(): String {
                    return audioPath
                }

                override fun prepare(): File {
                    return file
                }

                // Player actions drive the view's animation: START animates it, while STOP and
                // COMPLETE reset it. Other actions are ignored.
                override fun onAction(action: AudioAction) {
                    when (action) {
                        AudioAction.START ->
                            audioView.start()

                        AudioAction.STOP, AudioAction.COMPLETE -> {
                            audioView.stop()
                        }

                        else -> {}
                    }
                }

                override fun error(
                    what: Int,
                    extra: Int,
                    extra2: String
                ) {
                    // The base handling runs first; then the player's error text is shown and the
                    // view is reset.
                    super.error(what, extra, extra2)
                    ToastUtil.showShort(extra2)
                    audioView.stop()
                }
            })
            // The output device is chosen before `prepare`, so the routing applies from the start
            // of playback.
            souce.switchOutputDevice(
                context,
                AppAudioPlayer.getSPEAKER()
            )
            // `prepare` must come before `start`; `start` alone has no source to play.
            AppAudioPlayer.getInstance().prepare(souce)
            AppAudioPlayer.getInstance().start()
        }) { s: String? ->
            ToastUtil.showShort(
                context.getString(R.string.im_voice_play_error)
            )
        }
    }
}
