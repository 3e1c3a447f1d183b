/*
 * Builds and handles the long-press menu for one chat message, or for a sub-text of it when
 * isChildMsg is set. getMenuItems picks getDataChildList or getDataList, and these choose entries
 * from the content type, the sender, the send status, the conversation type and the user's group
 * role or privilege. dealWithItemClick first matches the tapped entry's label against string
 * resources and runs that action, then lets ChatMenuItem subclasses handle their own clicks.
 * Results leave through EventBus posts, CollectSocketApi and SingleSocketApi requests, local
 * database calls, and the callbacks stored by the setters near the end.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsgEdit
import com.jallalia.im.basic.event.EventChatMsgReply
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.sticket.utils.CustomerEmojiUtil
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.StickerMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.model.WhisperMessage
import com.jallalia.module.im.ui.chat.ChatAitMemeber
import com.jallalia.module.im.ui.chat.ChatSendTop
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.ui.chat.EventChatTrant
import com.jallalia.module.im.ui.chat.utils.ChatPopupManager
import com.jallalia.module.im.ui.chat.utils.RevokeMsgTimer
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.BigBangMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.ChatFromGroupMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.ChatMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.CopyMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.GroupAddTopMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.LookHeMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.MultiSelectMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.SilencePlayMenuItem
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.selecttexthelper.SelectableTextHelper
import java.io.File

/**
 * 类描述 长按弹框，带分享转发的
 */
class ChatLongPopup(
    context: Context,
    chat: BaseMessage,
    onPoint: Point,
    isChildMsg: Boolean = false,
    var childText: String = "",
    val orientation:Int = 2,
    val view: View? = null
) :
    AbstractLongClickPopup(
        context,
        onPoint,
        chat,
        isChildMsg
    ) {

    /**
     * Returns the constructor's orientation argument, which defaults to 2.
     */
    override fun getMenuOrientation()=orientation
    /**
     * Invoked by delMsgbyChatId after the local delete and menu dismissal, and before the
     * conversation's last message is refreshed.
     */
    private var mDelCallBack: (() -> Unit)? = null
    private var mGroupTopMsg: (() -> Unit)? = null
    /**
     * Public and settable through setWithdrawCallBack; it takes the withdrawn IMBeanMessage.
     */
    var mWithdrawCallBack: ((IMBeanMessage) -> Unit)? = null

    /**
     * Kotlin runs initializers in text order, so this block runs before albumListDialog below gets
     * its null value; anything showPopWindows assigned to that field would be reset afterwards.
     */
    init {
        // A long press on the whole message (empty childText) closes any text selector still open;
        // a non-empty childText leaves the selector showing.
        if (childText.isEmpty()&&SelectableTextHelper.isShow()){
            SelectableTextHelper.hideShowingTextSelector()
        }
        // showPopWindows is inherited; it runs inside the constructor, before any setter below can
        // be called.
        showPopWindows()
    }

    private var albumListDialog: AlbumListDialog? = null
    /**
     * contentType!! throws when the message has no content type, so both list builders only ever
     * see a non-null type.
     */
    override fun getMenuItems(): ArrayList<MenuItem> {
        val datas = ArrayList<MenuItem>()
        if (isChildMsg) {
            datas.addAll(getDataChildList(chat.contentType!!))
        } else {
            datas.addAll(getDataList(chat.contentType!!))
        }
        return datas
    }

    /**
     * Entries are matched by label text, so two entries with the same label run the same branch;
     * only one label branch runs, and the typed-item check after the chain runs for every click.
     */
    override fun dealWithItemClick(
        itemList: ArrayList<MenuItem>,
        v: View,
        i: Int
    ) {
        // Sub-text clicks go only through delMsgChild, which skips the label chain and the
        // dismiss-listener setup at the end of this method.
        if (isChildMsg) {
            delMsgChild(itemList[i])
            return
        }

        // Runs only when chat is a StickerMessage with a non-null msgSticker; a toast appears only
        // when emojiAdd reports success.
        if (itemList[i].item == context.getString(R.string.im_collect_to_emoji)) {
            (chat as? StickerMessage)?.msgSticker?.apply {
                CustomerEmojiUtil.getInstance().emojiAdd(
                    context,
                    url,
                    md5,
                    w,
                    h
                ) {
                    if (it) {
                        ToastUtil.showShort(context.getString(R.string.im_collect_succ))
                    }
                }
            }
        } else if (itemList[i].item == Utils.context.getString(R.string.im_delete)) {
            // statistics only calls needAddQuickReply from the base class.
            statistics(9)
            // delMsgbyChatId applies !! to dbId, so a message without a database id throws here.
            delMsgbyChatId(chat.message?.dbId)
        } else if (itemList[i].item == context.getString(R.string.im_transfer)) {
            //转发
            statistics(5)
            // The message is recorded first so the recent-chat picker can send it; the cast throws
            // if context is not an Activity.
            ForwardingUtils.getInstance().recordMsg(chat.message?.getMessageSelf())
            ForwardingUtils.getInstance().goSelectSendRecentActivity(context as Activity)
            mFloatMenu?.dismiss()


        } else if (itemList[i].item == context.getString(R.string.im_withdraw)) {
            //撤回
            if (IMGroupManager.getInstance()
                    .isGroupOwner(chat.chatId, UserInfoUtils.getInstance().userId) && !chat.message?.isSelf!!
            ) {
                // The group owner withdrawing someone else's message must confirm first; isSelf!!
                // throws when chat.message is null.
                ConfirmCancelDialog()
                    .setTitle(Utils.context.getString(R.string.im_recall_confirm))
                    .setContent(Utils.context.getString(R.string.im_are_u_sure_recall_msg))
                    .setConfirm(Utils.context.getString(R.string.txt_ok))
                    .setCancel(Utils.context.getString(R.string.base_cancel))
                    .setConfirmListener {
                        withdrawMsg()
                    }
                    .setCancelListener {

                    }
                    .setOutCancel(false)
                    .show(context)
            } else if (IMGroupManager.getInstance()
                    .isGroupManager(chat.chatId, UserInfoUtils.getInstance().userId)
            ) {
                // A manager sees the confirm dialog only while the group grants managers revoke
                // rights; without that grant the withdraw runs at once.
                if (withdrawMsgPermission) {
                    ConfirmCancelDialog()
                        .setTitle(Utils.context.getString(R.string.im_recall_confirm))
                        .setContent(Utils.context.getString(R.string.im_are_u_sure_recall_msg))
                        .setConfirm(Utils.context.getString(R.string.txt_ok))
                        .setCancel(Utils.context.getString(R.string.base_cancel))
                        .setConfirmListener {
                            //再次判断是否有权限
                            if (withdrawMsgPermission) {
                                // withdrawMsgPermission re-reads group info on each access, so a
                                // grant revoked while the dialog was open is caught here and a
                                // toast is shown instead.
                                withdrawMsg()
                            } else {
                                ToastUtil.showShort(
                                    StringUtils.getString(R.string.im_sg_close_manager_authority)
                                )
                            }

                        }
                        .setCancelListener {

                        }
                        .setOutCancel(false)
                        .show(context)
                } else {
                    withdrawMsg()
                }

            } else {
                // Everyone else, including a sender withdrawing their own message, withdraws
                // directly; withdrawMsg applies the time limit for own messages.
                withdrawMsg()
            }
        } else if (itemList[i].item == context.getString(R.string.im_edit)) {
            //编辑
            Mloger.d("sendText imBeanMessage = ${chat.message}")
            // Edit posts the whole message through EventBus.
            EventBusUtils.post(EventChatMsgEdit(chat.message))
        } else if (itemList[i].item == context.getString(R.string.im_save)) {
            // url stays null if neither source yields one; Glide then receives a null model.
            var url: String? = null
            var gif = false

            if (chat is StickerMessage) {
                url = (chat as? StickerMessage)?.msgSticker?.url
                // gif is true only when msgSticker.type is 0.
                gif = (chat as? StickerMessage)?.msgSticker?.type == 0
            } else {
                // Non-sticker images get their URL from the content type and the raw message body.
                url = MessageImageManager.getMsgImageUrl(
                    chat.contentType,
                    chat.message?.msg
                )
            }
            Mloger.e("-------url==>" + url)
            // Glide downloads the source to a File; each listener returns false so Glide still
            // runs its own handling after ours.
            GlideApp.with(context).download(url).listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Mloger.e("----------e==>" + e?.message)
                    ToastUtil.showShort(context.getString(R.string.im_save_failed))
                    return false
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The file is written to the gallery under the cache helper's save path, with
                    // the gif flag chosen above.
                    ImageUtils.saveImageToGallery(
                        context,
                        resource,
                        SDCacheHelper.getInstance().saveImagePath,
                        gif
                    )
                    // The path toast is posted through mLaunchJob(mMain), while the failure toast
                    // above is shown directly.
                    mLaunchJob(mMain) {
                        showSaveImagePathToast()
                    }
                    return false
                }
            }).submit()
            // The menu closes right after submit, before the download finishes.
            mFloatMenu?.dismiss()
        } else if (itemList[i].item == context.getString(R.string.im_use_earphone)) {
            //使用耳机播放
            SPUtils.put("im", "voice_type", true)
            EventBusUtils.post(ChatVoicePlay(true))
            mFloatMenu?.dismiss()
        } else if (itemList[i].item == context.getString(R.string.im_use_speakerphoneh1)) {
            //使用扬声器播放
            SPUtils.put("im", "voice_type", false)
            EventBusUtils.post(ChatVoicePlay(false))
            mFloatMenu?.dismiss()
        } else if (itemList[i].item == context.getString(R.string.im_collect)) {
            //收藏
            statistics(7)
            // addFavorite converts text-like messages before uploading them.
            addFavorite(chat)
            mFloatMenu?.dismiss()
        } else if (itemList[i].item == context.getString(R.string.im_quote)) {
            //回复
            statistics(8)
            // In a group, replying to someone else's message also posts ChatAitMemeber(0, chat).
            EventBusUtils.post(EventChatMsgReply(chat.message))
            if (chat.type == IMConversationType.Group && !chat.isSelf) {
                EventBusUtils.post(ChatAitMemeber(0, chat))
            }
        } else if (itemList[i].item == context.getString(R.string.im_transfer_to_text) || itemList[i].item == context.getString(
                R.string.im_collapse_text
            )
        ) {
            //转文字
            EventBusUtils.post(EventChatTrant(chat.message))
        } else if (itemList[i].item == context.getString(R.string.im_encrypted_album)) {
            encryptAlbum()
        }
        // Typed entries are checked after the label chain. CopyMenuItem copies chat.summary rather
        // than childText, and any other ChatMenuItem runs its own click with this popup.
        itemList[i].also {
            if (it is CopyMenuItem) {
                statistics(6)
                ClipboardUtils.copyText(chat.summary)
                ToastUtil.showShort(context.getString(R.string.im_copy_succ))
            } else if (it is ChatMenuItem) {
                it.dispatchClick(this)
            }
        }
        // The dismiss listener is set after each click's action, replacing any earlier one; it
        // removes this popup from ChatPopupManager and then calls dismissListener.
        mFloatMenu?.setOnDismissListener {
            ChatPopupManager.getInstance().removeChatLongPopup(this)
            dismissListener?.invoke()
        }
    }


    /**
     * Reads the group's managerAuthority.revoke afresh on every access rather than caching it.
     */
    private val withdrawMsgPermission: Boolean
        get() = IMGroupManager.getInstance().getGroupInfoById(chat.chatId)?.managerAuthority?.revoke.toBoolean()


    private fun statistics(type: Int) {
        needAddQuickReply()
    }

    /**
     * The album dialog is created once and reused; a chosen album is uploaded by uploadAlbum on
     * the mDefault dispatcher.
     */
    private fun encryptAlbum() {
        if (albumListDialog == null) {
            albumListDialog = AlbumListDialog(context) { album ->
                mLaunchJob(mDefault) {
                    uploadAlbum(album)
                }
            }
        }
        albumListDialog?.show()
    }

    /**
     * Acts only when chat is a VoiceMessage216; the transcribed childText is what gets forwarded
     * or collected.
     */
    private fun delMsgChild(item: MenuItem) {
        if (chat is VoiceMessage216) {
            chat.voice
            // Forwarding builds a new TextNew message from childText, marked as the user's own and
            // stamped with the device clock, rather than reusing the voice message.
            if (item.item == context.getString(R.string.im_transfer)) {
                //转发
                ForwardingUtils.getInstance().recordMsg(
                    IMBeanMessage(
                        chatId = chat.chatId,
                        type = chat.type,
                        contentType = IMElemType.TextNew,
                        msg = JsonUtils.getJsonStr(MsgText(childText)),
                        isSelf = true,
                        msgChildType = IMElemType.TextNew,
                        createTime = System.currentTimeMillis()
                    )
                )
                ForwardingUtils.getInstance().goSelectSendRecentActivity(context as Activity)
                mFloatMenu?.dismiss()
            } else if (item.item == context.getString(R.string.im_collect)) {
                // Collecting sends childText as TextNew with 0L in both id slots, unlike
                // addFavorite, which passes the server id and sender.
                CollectSocketApi.collectAdd(
                    0L,
                    JsonUtils.getJsonStr(MsgText(childText)),
                    IMElemType.TextNew,
                    0L
                ).setOnSuss { data, msg ->
                    ToastUtil.showShort(context.getString(R.string.im_collect_succ))
                    data?.apply {
                        CollectUtils.insert(this)
                    }
                }.setOnFail { code, errMsg, t ->
                    ToastUtil.showShort(context.getString(R.string.im_collect_failed))
                }
            }
            // Sub-text entries that are ChatMenuItem subclasses handle their own clicks after the
            // label checks.
            item.also {
                if (it is ChatMenuItem) {
                    it.dispatchClick(this)
                }
            }
        }
    }

    //添加群置顶
    private fun addGroupTop() {
        // Posts the message through ChatSendTop.
        EventBusUtils.post(ChatSendTop(chat.message))
    }

    /**
     * Text-like types (At, Reply, ReplyNew, FromGroupReply, Text) are stored as TextNew with a
     * body built from chat.summary; every other type keeps its raw body and type.
     */
    private fun addFavorite(chat: BaseMessage) {
        var collectContent = chat.message?.msg
        var contentType = chat.contentType
        Mloger.d("$contentType ")
        if (chat.contentType == IMElemType.At
            || chat.contentType == IMElemType.Reply
            || chat.contentType == IMElemType.ReplyNew
            || chat.contentType == IMElemType.FromGroupReply
            || chat.contentType == IMElemType.Text
        ) {
            contentType = IMElemType.TextNew
            collectContent = JsonUtils.getJsonStr(MsgText(chat.summary))
        }
        // contentType!! and serverId!! throw when the type or the server id is missing; a null
        // body is sent as an empty string.
        CollectSocketApi.collectAdd(
            msg = collectContent ?: "",
            contentType = contentType!!,
            replyMsgId = chat.message?.serverId!!,
            toChatId = chat.sender
        ).setOnSuss { data, msg ->
            ToastUtil.showShort(context.getString(R.string.im_collect_succ))
            data?.apply {
                CollectUtils.insert(this)
            }
        }.setOnFail { code, errMsg, t ->
            ToastUtil.showShort(context.getString(R.string.im_collect_failed))
        }
    }

    /**
     * Works on a copy of the message, so the request uses a snapshot of the fields.
     */
    private fun withdrawMsg() {
        val imBeanMessage = chat.message?.copy()
        imBeanMessage?.run {
            //判断消息发送是否超过了可撤回时间
            if (TimeUtils.getServerMillis() - (createTime ?: 0) > RevokeMsgTimer.REVOKE_MSG_TIME && isSelf) {
                ToastUtil.showLong(context.getString(R.string.im_revoke_msg_fail))
                mFloatMenu?.dismiss()
                return
            }
            ProgressDialog.getInstance().show(context)
            // contactId is sent only when withdrawing someone else's message, and null for one's
            // own; createTime defaults to 0L.
            SingleSocketApi.repealMsg(type, chatId, serverId, if (!isSelf) contactId else null,createTime?:0L
            ).setOnFail { code, errMsg, t ->
                mLaunchJob(mMain) {
                    // The failure handler is switched to the main dispatcher; the success handler
                    // is called directly with this popup and the copied message.
                    withdrawMsgError(this@ChatLongPopup, errMsg)
                }
            }.setOnSuss { _, _ ->
                withdrawMsgSuccess(this@ChatLongPopup, imBeanMessage)
            }
        }
    }

    /**
     * Order matters: delete the row, close the menu, notify mDelCallBack, then recompute the
     * conversation's last message so the list preview matches the remaining messages.
     */
    private fun delMsgbyChatId(dbId: Long?) {
        IMManagerExt.instance.messageManager.delMsgByDbId(
            dbId!!,
            "消息长按删除"
        )
        mFloatMenu?.dismiss()
        mDelCallBack?.invoke()
        //消息发生变化，需要更新IMConversation
        IMManagerExt.instance.conversationManager.saveConversationLastMsg(
            chat.chatId, chat.type
        )
    }

    /**
     * Only a VoiceNew message that is a VoiceMessage216 gets entries; every other content type
     * returns an empty list. The choice uses chat.contentType, not the type argument.
     */
    fun getDataChildList(type: IMElemType): ArrayList<MenuItem> {
        val datas = ArrayList<MenuItem>()
        when (chat.contentType) {
            IMElemType.VoiceNew -> {
                if (chat is VoiceMessage216) {
                    addForwardMsg(datas)
                    datas.add(CopyMenuItem(childText, chat))
                    addFavoriteMsg(datas)
                    // The from-group entry appears only for other members' messages in a group
                    // conversation.
                    if (chat.type == IMConversationType.Group && !chat.isSelf) {
                        datas.add(ChatFromGroupMenuItem(context, chat))
                    }
                }
            }
            else -> {
            }
        }

        return datas
    }

    /**
     * Entries appear in insertion order. The content-type block comes first, then multi-select for
     * other types, withdraw, delete, the self-checking item classes and finally edit.
     */
    fun getDataList(type: IMElemType): ArrayList<MenuItem> {
        val datas = ArrayList<MenuItem>()

        when (chat.contentType) {
            IMElemType.VoiceNew, IMElemType.Voice -> {
                // With voice_type unset the default is false, so the earphone option is shown.
                val manager = SPUtils.get(
                    "im",
                    "voice_type", false
                )
                datas.add(
                    if (manager) MenuItem(
                        context.getString(R.string.im_use_speakerphoneh1),
                        R.drawable.longpress_icon_speaker
                    ) else MenuItem(
                        context.getString(R.string.im_use_earphone),
                        R.drawable.longpress_icon_earpiece
                    )
                )
                // Voice forwarding needs a loaded systemConfig with forwardVoice set.
                val systemConfig = HttpCons.systemConfig
                if (systemConfig != null && systemConfig.forwardVoice.toBoolean()) {
                    addForwardMsg(datas)
                }
                datas.add(MultiSelectMenuItem(chat))
                // Copy and reply are offered only when the transcription text is not empty.
                if (chat is VoiceMessage216 && chat.isTxtEmpty()
                        .not()
                ) {  //socket返回已经语音转换成文字，并且内容不为空
                    datas.add(CopyMenuItem(childText, chat))
                    addReplyMsg(datas)
                }

            }
            // Text-like messages get copy, forward, reply, multi-select and favorite; reply and
            // favorite also depend on send status.
            IMElemType.Reply, IMElemType.FromGroupReply, IMElemType.ReplyNew, IMElemType.At, IMElemType.Text, IMElemType.TextNew -> {
                datas.add(CopyMenuItem(childText, chat))
                addForwardMsg(datas)
                addReplyMsg(datas)
                datas.add(MultiSelectMenuItem(chat))
                addFavoriteMsg(datas)
            }
            IMElemType.Sticker -> {
                //添加收藏表情判断
                var add = true
                CustomerEmojiUtil.getInstance().getCache(context)?.let { cache ->
                    for (emojiBean in cache) {
                        (chat as StickerMessage).apply {
                            if (cache.size >= 300) {
                                add = false
                                break
                            }

                            if (msgSticker?.md5.isNullOrEmpty()) {
                                add = false
                                break
                            }
                            if (msgSticker?.md5 == emojiBean.url_md5) {
                                add = false
                                break
                            }
                        }

                    }
                }
                if (add) {
                    //添加收藏表情
                    datas.add(
                        MenuItem(
                            context.getString(R.string.im_collect_to_emoji),
                            R.drawable.longpress_icon_expression
                        )
                    )
                }
                addForwardMsg(datas)
                datas.add(MenuItem(context.getString(R.string.im_save), R.drawable.longpress_icon_save))
                datas.add(MultiSelectMenuItem(chat))
            }
            // Images get forward, save, reply, multi-select and favorite, in that order.
            IMElemType.ImageNew, IMElemType.Image -> {
                addForwardMsg(datas)
                datas.add(MenuItem(context.getString(R.string.im_save), R.drawable.longpress_icon_save))
                addReplyMsg(datas)
                datas.add(MultiSelectMenuItem(chat))
                addFavoriteMsg(datas)
            }

            // Share and Location messages only get forward, and no multi-select.
            IMElemType.Share -> {
                addForwardMsg(datas)
            }
            IMElemType.Merge -> {
                addForwardMsg(datas)
                datas.add(MultiSelectMenuItem(chat))
            }
            IMElemType.Location -> {
                addForwardMsg(datas)
            }
            IMElemType.Video -> {
                addForwardMsg(datas)
                addReplyMsg(datas)
                datas.add(MultiSelectMenuItem(chat))
                addFavoriteMsg(datas)
            }
            IMElemType.File -> {
                addForwardMsg(datas)
                datas.add(MultiSelectMenuItem(chat))
                addFavoriteMsg(datas)
            }
            // Whisper messages get only the audio-route option, and only when the inner type is
            // voice.
            IMElemType.Whisper -> {
                //语音私聊添加
                if ((chat as WhisperMessage).getWhisperInfo()?.whiType == IMElemType.VoiceNew
                    || (chat as WhisperMessage).getWhisperInfo()?.whiType == IMElemType.Voice
                ) {
                    val manager = SPUtils.get(
                        "im",
                        "voice_type", false
                    )
                    datas.add(
                        if (manager) MenuItem(
                            context.getString(R.string.im_use_speakerphoneh1),
                            R.drawable.longpress_icon_speaker
                        ) else MenuItem(
                            context.getString(R.string.im_use_earphone),
                            R.drawable.longpress_icon_earpiece
                        )
                    )
                }
            }
            // Card gets a forward entry built inline rather than through addForwardMsg.
            IMElemType.Card -> {
                datas.add(
                    MenuItem(
                        context.getString(R.string.im_transfer),
                        R.drawable.longpress_icon_forward
                    )
                )
            }

            else -> {

            }
        }
        //不在这些消息类型中时，按需添加多选
        if (listOf(
                IMElemType.Reply, IMElemType.FromGroupReply, IMElemType.ReplyNew, IMElemType.At,
                IMElemType.Text, IMElemType.TextNew,
                IMElemType.ImageNew, IMElemType.Image,
                IMElemType.Video,
                IMElemType.File, IMElemType.Merge,
                IMElemType.VoiceNew, IMElemType.Voice, IMElemType.Sticker, IMElemType.Card
            ).contains(chat.contentType)
        )else{
            // Types not in the list get multi-select only when the item's own isCompleteTextMatch
            // agrees; listed types add it in their own branch. Card is listed and its branch adds
            // none, so cards get no multi-select.
            MultiSelectMenuItem(chat).apply {
                if (isCompleteTextMatch()){
                    datas.add(this)
                }
            }
        }
        // Own messages qualify for withdraw only when sent successfully, outside customer service,
        // and not red-packet, transfer or call types.
        if (chat.isSelf && chat.type != IMConversationType.CustomerSev && chat.sendStatus == SendStatus.sendSuss) {
            if (chat.contentType != IMElemType.CoinsRed && chat.contentType != IMElemType.CoinsRedNew
                && chat.contentType != IMElemType.JrWalletRed && chat.contentType != IMElemType.YunRed
                && chat.contentType != IMElemType.Transfer && chat.contentType != IMElemType.TransferNew
                && chat.contentType != IMElemType.JrWalletTransfer && chat.contentType != IMElemType.Call
                && chat.contentType != IMElemType.GroupCall && chat.contentType != IMElemType.CallVideo
            ) {
                val createTime = chat.message?.createTime ?: 0L
                // The menu window is REVOKE_MSG_TIME plus 5000 ms, wider than withdrawMsg's check.
                // A message aged REVOKE_MSG_TIME plus 2000 ms still shows the option, but
                // withdrawMsg then refuses it with a toast.
                if (TimeUtils.getServerMillis() - createTime < (RevokeMsgTimer.REVOKE_MSG_TIME + 5000)) {
                    //判断该消息不是群消息，或者是群主，或者有撤回权限的管理员
                    val confirm: Boolean = !(chat.type == IMConversationType.Group)
                        || IMGroupManager.getInstance().isGroupOwner(
                            chat.chatId,
                            UserInfoUtils.getInstance().userId
                        )
                    val revoke =
                        IMGroupManager.getInstance().getGroupInfoById(chat.chatId)?.managerAuthority?.revoke.toBoolean()
                    val manager =
                        !(chat.type == IMConversationType.Group)
                                || IMGroupManager.getInstance().isGroupManager(
                            chat.chatId,
                            UserInfoUtils.getInstance().userId
                        )
                    // Outside groups confirm is already true, so the flag passes; addWithdrawMsg
                    // still hides it in single chats unless the user is privileged.
                    addWithdrawMsg(datas, confirm || (manager && revoke))
                }
            }

            //判断有权限
        } else if (!chat.isSelf && chat.type == IMConversationType.Group) {
            if (chat.contentType != IMElemType.CoinsRed && chat.contentType != IMElemType.CoinsRedNew
                && chat.contentType != IMElemType.JrWalletRed && chat.contentType != IMElemType.YunRed
            ) {
                val revoke =
                    IMGroupManager.getInstance().getGroupInfoById(chat.chatId)?.managerAuthority?.revoke.toBoolean()
                if (IMGroupManager.getInstance()
                        .isGroupOwner(chat.chatId, UserInfoUtils.getInstance().userId)
                ) {
                    addWithdrawMsg(datas, true)
                } else if (IMGroupManager.getInstance()
                        .isGroupManager(chat.chatId, UserInfoUtils.getInstance().userId)
                    && revoke
                ) {
                    addWithdrawMsg(datas, true)
                }
            }
        }

        // Delete is offered only when BaseMessage.isPrivilegeAndInChat() holds, whatever the
        // message type.
        if (BaseMessage.isPrivilegeAndInChat()) {
            datas.add(
                MenuItem(
                    context.getString(R.string.im_delete),
                    R.drawable.longpress_icon_delete
                )
            )
        }
        // These item classes decide for themselves through isCompleteTextMatch whether they belong
        // in the menu.
        GroupAddTopMenuItem(chat).apply {
            if (isCompleteTextMatch()){
                datas.add(this)
            }
        }
        SilencePlayMenuItem(context, chat, view).apply {
            if (isCompleteTextMatch()){
                datas.add(this)
            }
        }
        LookHeMenuItem(context, chat).apply {
            if (isCompleteTextMatch()){
                datas.add(this)
            }
        }
        BigBangMenuItem(context, childText, chat).apply {
            if (isCompleteTextMatch()){
                datas.add(this)
            }
        }
        // Edit requires an own, successfully sent Text or TextNew message outside customer
        // service, a privileged user, and an age under EDITABLE_MSG_TIME.
        if (chat.isSelf && chat.type != IMConversationType.CustomerSev && chat.sendStatus == SendStatus.sendSuss
            && UserInfoUtils.getInstance().isPrivilege && (chat.contentType == IMElemType.TextNew || chat.contentType == IMElemType.Text)) {
            val createTime = chat.message?.createTime ?: 0L
            if (TimeUtils.getServerMillis() - createTime < RevokeMsgTimer.EDITABLE_MSG_TIME) {
                addEditMsg(datas)
            }
        }
        return datas
    }

    fun isClearTimer():Boolean{
        // True only when the message exists and its isClearTime is true.
        return chat.message?.isClearTime==true
    }

    private fun addForwardMsg(datas: ArrayList<MenuItem>) {
        datas.add(
            MenuItem(
                context.getString(R.string.im_transfer),
                R.drawable.longpress_icon_forward
            )
        )
    }

    private fun addReplyMsg(datas: ArrayList<MenuItem>) {
        Mloger.e(chat.type.toString())
        // Reply is suppressed for filtered official accounts and customer-service chats; otherwise
        // it needs a successful send.
        if (OfficialManager.isFilterPartOffical(
                chat.chatId,
                FileAccount.officalId
            ) || chat.type == IMConversationType.CustomerSev
        ) {
            //过滤部分官方账号
        } else if (chat.message?.sendStatus == SendStatus.sendSuss) {
            datas.add(
                MenuItem(
                    context.getString(R.string.im_quote),
                    R.drawable.longpress_icon_reply
                )
            )

        }
    }

    /**
     * Adds withdraw when the user is privileged and in chat, or when the conversation is not
     * Single and the flag is true. A non-privileged user in a Single chat never gets it, even with
     * the flag true.
     */
    private fun addWithdrawMsg(
        datas: ArrayList<MenuItem>,
        isGroupOwnerOrManager: Boolean
    ) {
        val privilegeAndInChat = BaseMessage.isPrivilegeAndInChat()
        if ((chat.type == IMConversationType.Single && !privilegeAndInChat)
            || (!isGroupOwnerOrManager && !privilegeAndInChat)
        ) {
            //没有撤回权限
        } else {
            datas.add(
                MenuItem(
                    context.getString(R.string.im_withdraw),
                    R.drawable.longpress_icon_withdraw
                )
            )
        }
    }

    private fun addFavoriteMsg(datas: ArrayList<MenuItem>) {
        // Favorite requires a successful send and a conversation that is not customer service.
        if (chat.message?.sendStatus == SendStatus.sendSuss && chat.type != IMConversationType.CustomerSev) {
            datas.add(
                MenuItem(
                    Utils.context.getString(R.string.im_collect),
                    R.drawable.longpress_icon_collection
                )
            )
        }
    }

    private fun addEditMsg(datas: ArrayList<MenuItem>) {
        // Uses the same send-status and conversation checks as favorite; the callers have already
        // checked the type, age and privilege.
        if (chat.message?.sendStatus == SendStatus.sendSuss && chat.type != IMConversationType.CustomerSev) {
            datas.add(
                MenuItem(
                    Utils.context.getString(R.string.im_edit),
                    R.drawable.longpress_icon_edit
                )
            )
        }
    }


    /**
     * Closes the menu only while it is showing and the given non-null id equals this message's
     * server id, so a matching withdraw or delete elsewhere can close it.
     */
    override fun dismissByServerId(serverId: Long?) {
        mFloatMenu?.apply {
            if (isShowing) {
                if (serverId != null && chat.message?.serverId == serverId) {
                    dismiss()
                }
            }
        }

    }

    /**
     * Stores the callback that delMsgbyChatId calls after a local delete.
     */
    fun setDelCallBack(oftenCallBack: () -> Unit) {
        mDelCallBack = oftenCallBack
    }

    /**
     * Replaces any earlier withdraw callback.
     */
    fun setWithdrawCallBack(wthdrawCallBack: (IMBeanMessage) -> Unit) {
        mWithdrawCallBack = wthdrawCallBack
    }

    /**
     * Stores the callback in mGroupTopMsg.
     */
    fun setGroupTopMsgCallBack(groupTopMsg: () -> Unit) {
        mGroupTopMsg = groupTopMsg
    }

    /**
     * Clearing mFloatMenu turns every later mFloatMenu?.dismiss() call in this class into a no-op.
     */
    fun onDestroy() {
        mFloatMenu?.dismiss()
        mFloatMenu = null
    }
}
