/*
 * Holds the messages picked for forwarding in one lazily created shared instance, shows a bottom
 * dialog that previews them and takes an optional note, then sends a fresh copy of every message
 * to every chosen contact. A record method fills mDatas first and resets the result listener, so
 * setOnSendResultListener has to be called after recording. Then goSelectSendRecentActivity opens
 * the pickers and forwardMsg shows the dialog. Its send buttons call sendMsg. sendMsg either posts
 * each copy to the open chat screen or passes it to sendMessage, which picks an upload path by
 * content type and hands off to callbacks. Afterwards it reports to mListener, closes the pickers
 * when isFinish is set, and empties mDatas.
 */
package com.jallalia.module.im.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.im.basic.event.EventForward
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.saveConversationLastMsg
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertHolder
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.CardMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.model.StickerMessage
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.contact.NewSelectContactActivity
import com.jallalia.module.im.ui.contact.SelectGroupActivity
import com.jallalia.module.im.ui.contact.SelectSendActivity
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ForwardingUtils {

    companion object {
        /**
         * Java callers can use getInstance() or instance(); both return the one object built on
         * first access by the lazy delegate.
         */
        @JvmStatic fun getInstance() = instance
        /**
         * Renames the Kotlin getter so that Java sees it as instance() instead of getInstance(),
         * which would clash with the function above.
         */
        @get:JvmName("instance")
        val instance: ForwardingUtils by lazy {
            ForwardingUtils()
        }

        /**
         * Result codes for mListener: 0 when sendMsg gets through its work, -2 from
         * onSendResultCancel, and -3 when the dialog's dismiss listener fires.
         */
        const val SEND_STATUS_SUSS = 0
        const val SEND_STATUS_CANCEL = -2
        const val SEND_STATUS_DIALOG_DISMISS = -3
    }

    /**
     * Set to null by every record call, so a caller must register it after recording or the result
     * is lost and the default success toast shows instead.
     */
    var mListener: ((Int) -> Unit)? = null
    /**
     * Never reset by the record calls. sendMsg runs it once per call, after all copies have gone
     * out, on each call that gets past the empty check.
     */
    var mVipExperience: (() -> Unit)? = null
    /**
     * Shared by the preview and the send path. sendMsg appends the note to it and clears it when
     * done, so its contents last for only one send.
     */
    var mDatas = arrayListOf<IMBeanMessage>()
    /**
     * Only changes the label that showMsgContent uses for a Merge message. It is set true by
     * recordMsgMerge and false by the other two record methods.
     */
    private var isMerge = false
    /**
     * Kept on the singleton because sendMsg runs later, from the dialog, and still needs the value
     * given when the picker was opened.
     */
    private var isFinish = true

    /** 记录源消息 list合并转发：存储源消息 selectMsg（loop）：存储消息集合 */
    fun recordMsg(msg: IMBeanMessage?) {
        // Starts a new forward. The list ends with at most one message, and a null msg leaves it
        // empty, so a later sendMsg shows the error toast.
        isMerge = false
        mListener = null
        Mloger.e(msg?.msgChildType?.type.toString())
        mDatas.clear()
        if (msg != null) {
            mDatas.add(msg)
        }
    }

    /** 记录源消息 list合并转发：存储源消息 selectMsg（loop）：存储消息集合 */
    fun recordMsgMerge(msg: IMBeanMessage?) {
        // Appends without clearing, so callers can add a selection one message at a time. Any
        // earlier leftovers must be removed first with clearRecordMsg.
        isMerge = true
        mListener = null
        Mloger.e(msg?.msgChildType?.type.toString())
        if (msg != null) {
            mDatas.add(msg)
        }
    }

    fun recordMsgList(list: List<IMBeanMessage>) {
        isMerge = false
        mListener = null
        // Also appends without clearing, unlike recordMsg.
        mDatas.addAll(list)
    }

    fun clearRecordMsg() {
        mDatas.clear()
    }

    fun setOnSendResultListener(listener: ((Int) -> Unit)?) {
        mListener = listener
    }

    fun setOnSendSucExperience(listener: (() -> Unit)?) {
        mVipExperience = listener
    }

    fun onSendResultCancel() {
        // The list is emptied before the listener hears of the cancel, so a listener that reads
        // mDatas sees it empty.
        clearRecordMsg()
        mListener?.invoke(SEND_STATUS_CANCEL)
    }

    fun goSelectSendRecentActivity(activity: Activity, isFinish: Boolean = true) {
        this.isFinish = isFinish
        activity.startActivity(Intent(activity, SelectSendActivity::class.java))
    }

    fun goSelectContactActivity(activity: Activity) {
        activity.startActivity<NewSelectContactActivity>()
    }

    fun goSelectGroupActivity(activity: Activity) {
        activity.startActivity<SelectGroupActivity>()
    }

    /**
     * Animates from the view's current translationY, so a new call carries on from wherever an
     * earlier animation stopped. The default length is 100 ms.
     */
    fun startAnim(transY: Float, rootView: View, animTime: Long = 100) {
        val anim = ObjectAnimator.ofFloat(rootView, "translationY", rootView.translationY, transY)
        val baseInAnimatorSet = AnimatorSet()
        baseInAnimatorSet.play(anim)
        baseInAnimatorSet.duration = animTime
        baseInAnimatorSet.start()
    }

    /**
     * Sets action as the click of view; a second click that comes too soon after the first is
     * dropped, so one tap sends once.
     */
    private fun filterRepeatedClick(view: View, action: () -> Unit) {
        view.setOnDebouncedClickListener(action = action)
    }

    /**
     * The dialog holds two edit texts: the one that gets the focus also gets the keyboard, so that
     * typing goes to the box that was tapped.
     */
    private fun fixMultiEditsBug(editText: AppCompatEditText) {
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) KeyBoardUtils.showSoftInput(v)
        }
    }

    /** 转发弹窗 */
    fun forwardMsg(context: Activity, contact: List<ForwardContact>, watchKeyBoardChange: Boolean = true) {
        Mloger.e("-------------ForwardTextView----转发弹窗 " + contact.size)
        // holder is filled only in convertView. Until then the keyboard callback finds it null,
        // and the let skips the animation.
        var holder: ViewConvertHolder? = null
        var dialog: NiceDialog?

        dialog = NiceDialog()
        if (watchKeyBoardChange)
            dialog.setKeyBoardKeyboardStateCallback(object : BaseNiceDialog.KeyboardStateCallback {
                override fun keyBoardStateChange(shouldStartAnim: Boolean, translationY: Float, shouldScroll: Boolean, duration: Long) {
                    // Both padding views move by the same offset, so the input area of each mode
                    // rises together with the keyboard.
                    if (shouldStartAnim) {
                        holder?.let {
                            startAnim(translationY, it.getView(R.id.forward_edittext_padding), duration)
                            startAnim(translationY, it.getView(R.id.forward_edittext_padding1), duration)
                        }
                    }
                }
            })
        dialog.setLayoutId(R.layout.dialog_forward_msg)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(h: ViewConvertHolder, dialog: BaseNiceDialog?) {
                        holder = h
                        val tvContent = h.getView<TextView>(R.id.detail_label_name)
                        val ivIcon = h.getView<QMUIRadiusImageView2>(R.id.forward_avatar_iv)
                        val isCanVideoView = h.getView<ImageView>(R.id.video_play)
                        val ivNextIcon = h.getView<ImageView>(R.id.forward_avatar_next_iv)
                        val audioView = h.getView<AudioView_V2161>(R.id.audio_view)

                        // With two or more contacts the dialog shows a shared icon and only the
                        // first two names. With three contacts A, B, C it reads "A、B". Otherwise
                        // contact[0] is read, so the list must not be empty.
                        if (contact.size > 1) {
                            GlideApp.with(context).load(R.drawable.new_icon_more_usesr).into(ivIcon)
                            tvContent.text = contact[0].name.plus("、").plus(contact[1].name)

                        } else {
                            tvContent.text = contact[0].name
                            // A single chat with a non-negative id gets its avatar through
                            // addImgType(icon, 100) with a circle crop. Every other contact loads
                            // the icon as it is.
                            if (contact[0].id >= 0 && contact[0].type == IMConversationType.Single)
                                GlideApp.with(context).load(ImageLoader.addImgType(contact[0].icon, 100)).circleCrop().into(ivIcon)
                            else
                                GlideApp.with(context).load(contact[0].icon).into(ivIcon)

                        }
                        // Draws the preview of mDatas before any button is wired, so what the user
                        // sees matches what was recorded.
                        showMsgContent(tvContent, ivIcon, isCanVideoView, ivNextIcon, audioView)
                        ivIcon.visible()
                        val view = h.getView<ImageView>(R.id.iv_close)
                        view.setOnClickListener {
                            dialog?.dismiss()
                        }

                        /** 逐条转发 */
                        val forwardView1 = h.getView<AppCompatEditText>(R.id.forward_edittext)
                        forwardView1.apply {
                            // The hint depends on how many messages are queued: one message gets
                            // the plain prompt, several get the one-by-one prompt.
                            hint = resources.getString(if (mDatas.size == 1) R.string.say_something else R.string.say_something_do_every)
                            OnlyMsgUtils.instance.setPasteEditText(this, false)
                        }


                        h.getView<TextView>(R.id.tv_cancel).apply {
                            setOnClickListener {
                                dialog?.dismiss()
                            }
                        }

                        h.getView<TextView>(R.id.tv_send).apply {
                            filterRepeatedClick(this) {
                                // Trimming every char up to ' ' strips spaces and control
                                // characters. An empty result means sendMsg adds no text message.
                                val msg = forwardView1.text.toString().trim { it <= ' ' }
                                sendMsg(context, msg, contact)
                                dialog?.dismiss()
                            }
                        }

                        /** 合并转发 */
                        val forwardView2 = h.getView<AppCompatEditText>(R.id.forward_edittext1)
                        forwardView2.apply {
                            hint = resources.getString(if (mDatas.size == 1) R.string.say_something else R.string.say_something_do_merge)
                            OnlyMsgUtils.instance.setPasteEditText(this, false)

                            // Only this second edit text gets the focus-to-keyboard handler.
                            fixMultiEditsBug(this)
                        }
                        h.getView<TextView>(R.id.tv_cancel1).apply {
                            setOnClickListener {
                                dialog?.dismiss()

                            }
                        }

                        h.getView<TextView>(R.id.tv_send1).apply {
                            // Unlike the first send button, this one keeps the dialog open: it
                            // clears the note and redraws the preview. sendMsg has already emptied
                            // mDatas, so the redraw takes the several-messages branch with a count
                            // of 0, and another tap hits the empty-list toast unless something was
                            // recorded again.
                            filterRepeatedClick(this) {
                                val msg = forwardView2.text.toString().trim { it <= ' ' }
                                sendMsg(context, msg, contact)
                                forwardView2.text = null
                                showMsgContent(tvContent, ivIcon, isCanVideoView, ivNextIcon, audioView)
                            }
                        }
                    }
                })
                .setDismissListener(object : DialogInterface {
                    override fun cancel() {
                    }

                    override fun dismiss() {
                        // Reports -3 through mListener whenever this dismiss hook is called.
                        // Listeners therefore need to tell this code apart from 0 and -2.
                        mListener?.invoke(SEND_STATUS_DIALOG_DISMISS)
                    }

                })
                .setShowBottom(true).show(context)
    }

    internal fun sendMsg(context: Activity, tip: String, contacts: List<ForwardContact>) {
        // Nothing recorded means nothing to send: the user gets the error toast, and the listener
        // is not called.
        if (mDatas.isEmpty()) {
            ToastUtil.showShort(context.getString(R.string.im_msg_err))
            return
        }
        /*判断是否需要发送文本*/
        if (!TextUtils.isEmpty(tip)) {
            // The note goes to the end of mDatas, so each contact receives it after the forwarded
            // messages. The !! throws if TextMessageNew yields no message.
            mDatas.add(TextMessageNew(tip).message?.getMessageSelf()!!)
        }

        // Contacts form the outer loop and messages the inner one. Two contacts and three messages
        // plus a note give 2 × 4 = 8 copies, sent contact by contact.
        contacts.forEach { contact ->
            mDatas.forEach {
                // Each copy gets the current server time, and the field changes below are made on
                // the copy.
                val msg = it.copy(createTime = TimeUtils.getServerMillis())
                // destroy starts at 0. sendMessage replaces it with the target chat's setting, but
                // the open-chat path keeps 0.
                msg.destroy = 0
                // The bubble id is carried only for VIP users. Everyone else, or a missing user
                // info, gets 0.
                msg.bubbleId = if (UserInfoUtils.instance.isVip) UserInfoUtils.instance.userInfo?.bubbleId ?: 0 else 0
                /** 与转发对象相同 */
                if (ChatInfoUtils.getIdentity() == contact.id && ChatInfoUtils.getType() == contact.type) {
                    msg.msg = MessageTextManager.instance.getCutOffMsg(msg.msg, msg.contentType, 5000) ?: ""
                    EventBusUtils.post(EventForward(contact.id, contact.type, msg, null))
                } else {
                    sendMessage(contact.id, contact.type, msg)
                }
            }

            //更新最后一条消息
            IMManagerExt.instance.conversationManager.saveConversationLastMsg(contact.id, contact.type)
        }

        // Runs even when some uploads are still in progress, since the upload paths finish in
        // their callbacks.
        if (mVipExperience != null) {
            mVipExperience?.invoke()
        }

        // A registered listener replaces the default success toast; the two never both happen.
        if (mListener != null) {
            mListener?.invoke(SEND_STATUS_SUSS)
        } else {
            ToastUtil.showSendSucceseShort()
        }

        // Closes the picker screens only when goSelectSendRecentActivity was last called with
        // isFinish true, or never called.
        if (isFinish) {
            finishForward()
        }
        KeyBoardUtils.hideSoftInput(context)
        // Clearing last means the messages are still in the list while the listener and the VIP
        // hook run.
        mDatas.clear()
    }

    fun finishForward() {
        // Closes all three picker activities, whichever of them are open, so the user goes back to
        // the screen that started the forward.
        AppManager.instance.finishFinishActivity(SelectGroupActivity::class.java)
        AppManager.instance.finishFinishActivity(NewSelectContactActivity::class.java)
        AppManager.instance.finishFinishActivity(SelectSendActivity::class.java)
    }

    private fun sendMessage(chatId: Long, type: IMConversationType, msg: IMBeanMessage) {

        // chatId, type and destroy are set before routing, because the upload helpers below read
        // msg.chatId and msg.type.
        msg.chatId = chatId
        msg.type = type
        msg.destroy = IMManagerExt.instance.getChatDestroy(chatId, type)
        /**判断合并消息是否上传*/
        if (msg.contentType == IMElemType.Merge) {
            sendMergeMessage(chatId, type, msg)
            /**判断图片是否上传*/
        } else if (msg.contentType == IMElemType.ImageNew && !MessageImageManager.checkIsUpLoad(msg.msg)) {
            Mloger.d("上传文件--------------" + msg.msg)
            // The upload category follows the conversation: group chats use the group image kind
            // and every other chat type the single one. MessageCallback gets this instance so it
            // can finish the send after the upload.
            FileUpLoadUtils.instance.uploadImageFile(if (type == IMConversationType.Group) UpEnum.GROUP_CHATIMG else UpEnum.CHATIMG, MessageImageManager.getMsgImageUrl(msg.msg), chatId,
                    callBack = MessageCallback(msg, chatId, type, this))
            /**发送视频*/
        } else if (msg.contentType == IMElemType.Video && !msg.msg!!.contains("https://") && !msg.msg!!.contains("http://")) {
            sendVideoMessageWithLocal(chatId, type, msg)
            /**发送文件*/
        } else if (msg.contentType == IMElemType.File && !msg.msg!!.contains("https://") && !msg.msg!!.contains("http://")) {
            sendFileMessageWithLocal(chatId, type, msg)
        } else if (msg.contentType == IMElemType.TextNew) {
            sendTextBigText(chatId, type, msg)
        } else {
            ChatMsgSendProxy.instance.send(chatId, type, msg)
        }
    }

    private fun sendMergeMessage(chatId: Long, type: IMConversationType, msg: IMBeanMessage) {
        // A merge whose content checkMsgMergeUpload accepts is sent directly. Otherwise extra, or
        // an empty string, is gzip-compressed and uploaded as text, and MergeMessageCallback
        // carries the send on from there. setClearTimer is called before the upload starts.
        if (MessageTextManager.instance.checkMsgMergeUpload(msg.msg)) {
            ChatMsgSendProxy.instance.send(chatId, type, msg)
        } else {
            ChatInfoUtils.setClearTimer(msg, chatId, type)
            Mloger.e("------------extra==" + (msg.extra ?: ""))
            val upFile = GzipUtil.compress(msg.extra ?: "")
            FileUpLoadUtils.instance.uploadTxt(upFile, SDCacheHelper.OSS_MERGE, MergeMessageCallback(msg, chatId, type, this))
        }
    }

    private fun sendTextBigText(chatId: Long, type: IMConversationType, msg: IMBeanMessage) {
        // Text is first cut with getCutOffMsg. If checkMsgMaxLength is false it is sent as it is.
        // If it is true, it is sent directly only when checkMsgBigUpload says so, and otherwise
        // uploaded through uploadBigTxt.
        msg.msg = MessageTextManager.instance.getCutOffMsg(msg.msg, msg.contentType, 5000) ?: ""
        if (!MessageTextManager.instance.checkMsgMaxLength(msg.msg)) {
            ChatMsgSendProxy.instance.send(chatId, type, msg)
        } else {
            ChatInfoUtils.setClearTimer(msg, chatId, type)

            if (MessageTextManager.instance.checkMsgBigUpload(msg.msg)) {
                ChatMsgSendProxy.instance.send(chatId, type, msg)
            } else {
                val upFile = MessageTextManager.instance.getNeedUploadMsg(msg) ?: ""
                FileUpLoadUtils.instance.uploadBigTxt(upFile, TextBigTextCallback(msg, chatId, type, this))
            }
        }
    }

    private fun sendFileMessageWithLocal(chatId: Long, type: IMConversationType, msg: IMBeanMessage) {
        // If msg does not parse as MsgFile, the method returns and nothing is sent for this copy.
        val file = JsonUtils.fromJson<MsgFile>(msg.msg, MsgFile::class.java) ?: return


        // Reads msg.chatId and msg.type, which sendMessage has just set to the target chat.
        msg.destroy = IMManagerExt.instance.getChatDestroy(msg.chatId, msg.type)

        // With no local path there is no else branch, so such a file copy is not sent. The upload
        // callback receives the parsed file.
        if (file.localPath?.isNotEmpty() == true) {
            FileUpLoadUtils.instance.uploadFile(
                    if (type == IMConversationType.Group) UpEnum.GROUP_CHAT_FILE else UpEnum.CHAT_FILE,
                    file.localPath!!,
                    FileMessageWithLocalCallback(msg, chatId, type, file, this))
        }
    }

    fun eventChatReFresh(msg: IMBeanMessage) {
        // Posts a refresh only when the message belongs to the chat on screen, so sends to other
        // chats leave that screen alone.
        if (ChatInfoUtils.getIdentity() == msg.chatId && ChatInfoUtils.getType() == msg.type) {
            EventBusUtils.post(EventChatRefresh(msg.dbId))
        }
    }

    private fun sendVideoMessageWithLocal(chatId: Long, type: IMConversationType, msg: IMBeanMessage) {
        // A video JSON that does not parse ends the method, and nothing is sent.
        val video = JsonUtils.fromJson<MsgVideo>(msg.msg, MsgVideo::class.java) ?: return
        msg.destroy = IMManagerExt.instance.getChatDestroy(msg.chatId, msg.type)

        // A video with no local path has nothing to upload and is sent as it is.
        if (TextUtils.isEmpty(video.videoPath)) {
            ChatMsgSendProxy.instance.send(chatId, type, msg)
        } else {
            // Paths inside the app's video cache go to uploadVideoFile with the chat id and a
            // group-or-single category. Any other local path goes to uploadLocalVideoFile. Each
            // path has its own callback, and both get the parsed video.
            if (video.videoPath!!.contains(SDCacheHelper.instance.videoPath)) {
                FileUpLoadUtils.instance.uploadVideoFile(
                        if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVIDEO else UpEnum.CHATVIDEO,
                        video.videoPath,
                        msg.chatId,
                        false,
                        VideoMessageWithLocalCallback(video, msg, chatId, type, this))
            } else {
                FileUpLoadUtils.instance.uploadLocalVideoFile(
                        video.videoPath,
                        VideoMessageWithLocalUploadCallback(video, msg, chatId, type, this))
            }
        }
    }


    /**
     * id and type together name a conversation and are compared with ChatInfoUtils to find the
     * open chat. name and icon only feed the dialog header. isSuper is not read in this class.
     */
    data class ForwardContact(
            var id: Long,
            var name: String,
            var icon: String?,
            var type: IMConversationType,
            var isSuper: Boolean = false)


    private fun measureWidth(tvContent: TextView, ivNext: ImageView) {
        /**
         * Waits for layout so that measuredWidth is real. The listener removes itself, so the
         * check runs once per call.
         */
        tvContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {
                tvContent.viewTreeObserver?.removeGlobalOnLayoutListener(this);
                val desWidth = tvContent.measuredWidth
                // Text 120 dp wide gives 120 + 25 = 145 > 140, so the arrow shows with a 10 dp
                // bottom margin. Text 100 dp wide gives 125 and hides it. The cast requires the
                // arrow's parent to be a RelativeLayout.
                if (desWidth + tvContent.dip(25) > tvContent.dip(140)) {
                    ivNext.visible()
                    val params = ivNext.layoutParams as RelativeLayout.LayoutParams
                    params.setMargins(0, 0, 0, tvContent.dip(10))
                    ivNext.layoutParams = params
                } else {
                    ivNext.gone()
                }
            }
        })
    }

    internal fun showMsgContent(tvContent: TextView, img: QMUIRadiusImageView2, ivPlay: ImageView, ivNext: ImageView, audioView: AudioView_V2161) {

        // Exactly one message gets a preview that depends on its type. Zero or several show only
        // the count text.
        if (mDatas.size == 1) {
            val msgBean = mDatas[0]
            // Every preview view starts hidden, so only the branch taken below makes its own view
            // visible.
            tvContent.visibility = View.GONE
            img.visibility = View.GONE
            ivPlay.gone()
            val message = MessageFactory.getMessage(msgBean)
            when (message.contentType) {
                IMElemType.TextNew -> {
                    val parentView = tvContent.parent
                    if (parentView != null) {
                        if (parentView is ViewGroup) {
                            // TextNew gives the parent a white rounded background, while the image
                            // and video branches clear it to 0, so the parent's background follows
                            // the preview type.
                            parentView.setBackgroundResource(com.jallalia.module.im.R.drawable.rect_white_6dp)
                        }
                    }
                    // TextNew keeps its text inside MsgText JSON, so a parse failure shows null
                    // text. Plain Text keeps the string itself in msg.
                    val content = JsonUtils.fromJson<MsgText>(message.message?.msg, MsgText::class.java)
                    tvContent.text = content?.content
                    tvContent.visibility = View.VISIBLE
                    measureWidth(tvContent, ivNext)
                }
                IMElemType.Text -> {
                    tvContent.text = message.message?.msg.toString()
                    tvContent.visibility = View.VISIBLE
                    measureWidth(tvContent, ivNext)
                }
                IMElemType.Image, IMElemType.ImageNew -> {
                    val parentView = img.parent
                    if (parentView != null) {
                        if (parentView is ViewGroup) {
                            parentView.setBackgroundResource(0)
                        }
                    }
                    img.visibility = View.VISIBLE
                    showImageData(img, MessageImageManager.getMsgImageUrl(msgBean.contentType, msgBean.msg))
                }
                IMElemType.Video -> {
                    val parentView = img.parent
                    if (parentView != null) {
                        if (parentView is ViewGroup) {
                            parentView.setBackgroundResource(0)
                        }
                    }
                    img.visibility = View.VISIBLE
                    ivPlay.visible()
                    val videoData = (message as VideoMessage).video
                    // A video with a local path but no snapshot gets its thumbnail from a frame
                    // read on the device. Every other case loads the snapshot URL into a sized
                    // box.
                    if (videoData != null && TextUtils.isEmpty(videoData.snapshot) && !TextUtils.isEmpty(videoData.videoPath)) {
                        val retriever = MediaMetadataRetriever()
                        try {
                        retriever.setDataSource(videoData.videoPath)
                        // Missing width or height metadata becomes 0.
                        val videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0")
                        val videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0")
                        val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        val duration: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                        val maxLength: Float = 300f
                        val standard: Float = if (videoHeight < videoWidth) videoWidth.toFloat() else videoHeight.toFloat()
                        val scale: Float = maxLength / standard
                        // Worked example: a 1920x1080 video gives scale 300/1920 = 0.15625, so the
                        // thumbnail is 300x168. A rotation of "90" or "270" swaps the two sides so the
                        // frame keeps its on-screen shape.
                        val tempH = (videoHeight * scale).toInt()
                        val tempW = (videoWidth * scale).toInt()
                        val bitmap = retriever.frameAtTime
                        // A rotation of "90" or "270" swaps the target sides, so a 1920x1080
                        // source recorded at 90 degrees is drawn 168x300.
                        img.setImageBitmap(ImageUtils.compressByScale(bitmap, if (rotation == "90" || rotation == "270") tempH else tempW, if (rotation == "90" || rotation == "270") tempW else tempH, true))

                        // This writes the read duration back into msgBean, which is mDatas[0]. The
                        // copies sendMsg makes later carry that duration.
                        videoData.duration = duration?.toIntOrNull() ?: 0
                        msgBean.msg = JsonUtils.toJsonData(videoData)
                        } catch (e: Exception) {
                            Mloger.e(e.toString())
                        } finally {
                            // The retriever is released even when reading the file throws; the
                            // error is only logged.
                            retriever.release()
                        }
                    } else {
                        // The default box is a 120 dp square. Here videoWidth comes from h and
                        // videoHeight from w. With h=1920, w=1080 and 120 dp = 360 px, the width
                        // becomes 360 × 1080 / 1920 = 202 px and the height stays 360.
                        var imgHeight = DensityUtil.dp2px(img.context, 120)
                        var imgWidth = imgHeight


                        if (videoData != null && videoData!!.h != 0 && videoData!!.w != 0) {
                            val videoWidth = videoData?.h ?: 0
                            val videoHeight = videoData?.w ?: 0
                            //高(竖)视频
                            if (videoWidth >= videoHeight) {
                                imgWidth = imgHeight * videoHeight / videoWidth
                            } else {
                                //宽(横)视频
                                imgHeight = imgWidth * videoWidth / videoHeight
                            }
                        }

                        // The size is only applied when both sides are non-zero, so a 0 result
                        // from the integer division leaves the layout's own size.
                        if (imgHeight != 0 && imgWidth != 0) {
                            img.layoutParams?.width = imgWidth
                            img.layoutParams?.height = imgHeight
                        }
                        ImageLoader.with()
                                .url(videoData?.snapshot)
                                .asRounded(5)
                                .into(img)
                    }
                }

                IMElemType.Location -> {
                    val locationBean: BeanLocation? = JsonUtils.fromJson<BeanLocation>(message.message?.msg, BeanLocation::class.java)
                    tvContent.text = buildString {
                        append(Utils.getContext().getString(R.string.im_summary_location))
                        append(locationBean?.title ?: "")
                    }
                    tvContent.visibility = View.VISIBLE

                }

                IMElemType.Voice, IMElemType.VoiceNew -> {

                    tvContent.text = Utils.getContext().getString(R.string.im_summary_voice)
                    tvContent.visibility = View.VISIBLE
                }

                IMElemType.Card -> {
                    tvContent.text = buildString {
                        append(Utils.getContext().getString(R.string.im_summary_card))
                        append((message as CardMessage).getCard()?.nickname)
                    }
                    tvContent.visibility = View.VISIBLE
                }

                IMElemType.File -> {
                    val msgFile = (message as FileMessage).getFile()
                    tvContent.text = buildString {
                        append(Utils.getContext().getString(R.string.im_summary_file))
                        append(msgFile?.name)
                    }
                    tvContent.setMaxLines(1)
                    tvContent.setEllipsize(TextUtils.TruncateAt.MIDDLE)
                    tvContent.visibility = View.VISIBLE
                }

                IMElemType.Merge -> {
                    // The same MsgMerge title gets a merge-and-forward prefix when isMerge is set,
                    // and the chat-record prefix otherwise.
                    tvContent.text = if (isMerge) {
                        val content: MsgMerge? = JsonUtils.fromJson<MsgMerge>(message.message?.msg, MsgMerge::class.java)
                        buildString {
                            append(Utils.getContext().getString(R.string.im_summary_merge_and_forward))
                            append(content?.title ?: "")
                        }
                    } else {
                        val content: MsgMerge? = JsonUtils.fromJson<MsgMerge>(message.message?.msg, MsgMerge::class.java)
                        buildString {
                            append(Utils.getContext().getString(R.string.im_chat_record))
                            append(content?.title ?: "")
                        }
                    }
                    tvContent.visibility = View.VISIBLE
                }

                IMElemType.Share -> {
                    val contentMessage: ShareMessage = message as ShareMessage
                    // Shares of the Image kind show their image from mi. Every other share kind
                    // shows the message summary as text.
                    if (contentMessage.share?.st == IMShareType.Image) {
                        img.visibility = View.VISIBLE
                        showImageData(img, contentMessage.share!!.mi)
                    } else {
                        tvContent.text = message.summary
                        tvContent.visibility = View.VISIBLE
                    }
                }

                IMElemType.MUnion -> {
                    tvContent.text = message.summary
                    tvContent.visibility = View.VISIBLE
                }

                IMElemType.Sticker -> {
                    img.visibility = View.VISIBLE
                    // The view is made visible even if the message is not a StickerMessage or has
                    // no sticker data. In that case nothing is loaded into it.
                    if (message is StickerMessage) {
                        message.msgSticker?.let { showSticker(img, it) }
                    }
                }
                else -> {
                }
            }
        } else {
            tvContent.visibility = View.VISIBLE
            img.visibility = View.GONE
            tvContent.text = Utils.getContext().getString(R.string.im_summary_forward_one_by_one, mDatas.size.toString())
        }
    }

    fun showSticker(img: QMUIRadiusImageView2, msg: MsgSticker) {
        // The larger sticker side is scaled to max. With w=200, h=100 and max 300 the scale is
        // 1.5, giving 300x150 with FIT_XY. A long image instead gets width max/2 and height max +
        // 30 dp with CENTER_CROP. Null sizes count as 0.
        val max = DensityUtil.getPercentWidthSizeBigger(img.context, 300)
        val workW = msg.w ?: 0
        val workH = msg.h ?: 0
        val standard = if (workW < workH) workH else workW

        val scale = max * 1.0f / standard
        val longImg: Boolean = ImageUtils.isLongImg(workW, workH)
        val finalW = if (longImg) {
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            max / 2
        } else {
            img.scaleType = ImageView.ScaleType.FIT_XY
            (workW * scale).toInt()
        }
        val finalH = if (longImg) {
            max + img.dip(30)
        } else {
            (workH * scale).toInt()
        }

        img?.layoutParams?.width = finalW
        img?.layoutParams?.height = finalH
        // Shows the loading drawable until Glide replaces it with the sticker from msg.url.
        img.setImageResource(com.jallalia.module.im.R.drawable.new_img_loading)
        GlideApp.with(img.context)
                .load(msg.url)
                .into(img)
    }

    fun showImageData(img: QMUIRadiusImageView2, url: String) {
        // A loaded bitmap is scaled by getScaleImg to fit 120 dp by 120 dp, and the view takes the
        // scaled size exactly. A failed load sets a 120 dp square with the default picture.
        val dp120 = DensityUtil.dp2px(img.context, 120)

        ImageLoader.with(img.context)
                .url(url)
                .asBitmap()
                .zoom()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        var bitmap = ImageUtils.getScaleImg(resource, dp120, dp120)
                        img.layoutParams.width = bitmap.width
                        img.layoutParams.height = bitmap.height
                        img.setImageBitmap(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        img.layoutParams.width = dp120
                        img.layoutParams.height = dp120
                        img.setImageResource(R.drawable.default_pic)
                    }
                })
    }
}
