/*
 * Forwards selected chat messages either one at a time or bundled into one merged message, and
 * leaves out message types that may not be forwarded. setBShow or setshow shows a two-option
 * dialog, and the choice calls forwardMsg with mode 1 (one by one) or mode 2 (merged).
 * forwardAlbum skips that dialog and goes straight to mode 1 with image messages. forwardMsg uses
 * isCanForward to decide whether to warn the user, then passes the kept messages to startWardMsg
 * or startMergeMsg, which record them in ForwardingUtils and open its recipient screen. The
 * callback and the isNoShare flag live on the shared singleton, so each call replaces the previous
 * callback and isNoShare keeps its value until it is set again.
 */
package com.jallalia.module.im.ui.chat.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.IMMessageUtil
import com.jallalia.utlis.Utils

class ChatForwardOrMergeUtil {

    /**
     * When true, one-by-one forwarding turns each Share message into an image message built from
     * the share's mi field.
     */
    private var isNoShare = false

    /**
     * Receives 0 when nothing is left to forward and 1 when ForwardingUtils reports result 0; each
     * setshow or forwardAlbum call replaces it.
     */
    private var listener: ((Int) -> Unit)? = null

    /**
     * Returns this so the flag can be chained before setBShow or setshow on the singleton.
     */
    fun setForwardShareMessage(isNoShare: Boolean): ChatForwardOrMergeUtil {
        this.isNoShare = isNoShare
        return this
    }

    fun setBShow(
        context: Context,
        arrayList: List<IMBeanMessage>,
        listener: ((Int) -> Unit)?
    ) {
        // Converts the raw IMBeanMessage list to BaseMessage before showing the chooser.
        setshow(context, IMMessageUtil.changeMsg(arrayList),listener)
    }

    fun forwardAlbum(context: Context,albums : List<BeanImg>,listener: ((Int) -> Unit)?){
        val messages = mutableListOf<IMBeanMessage>()
        albums.forEach {
            // Each album image becomes an image message, and images whose message is null are
            // skipped, so an empty album ends with the listener receiving 0.
            ImageMessageNew(url = it.image, o = true.toInt()).message?.let {it1 -> messages.add(it1) }
        }
        val data = IMMessageUtil.changeMsg(messages)
        this.listener = listener
        forwardMsg(context, 1, data)
    }

    fun setshow(context: Context,mSelMsg: List<BaseMessage>,listener: ((Int) -> Unit)?) {
        this.listener = listener
        // Items are matched by their displayed text, so the two strings must stay distinct;
        // picking neither item forwards nothing.
        CenterListDialog().apply { isCancelable = true }.setContent(
            context.getString(R.string.im_forward_one_by_one) to 0,
            context.getString(R.string.im_forward_merged) to 0
        ).setItemListener {
            when (it) {
                context.getString(R.string.im_forward_one_by_one) -> {
                    forwardMsg(context, 1, mSelMsg)
                }
                context.getString(R.string.im_forward_merged) -> {
                    forwardMsg(context, 2, mSelMsg)
                }
            }
        }.show(context)
    }


    private fun forwardMsg(context: Context, forwardType: Int, mSelMsg: List<BaseMessage>) {
        // An empty selection skips the warning and reaches startWardMsg or startMergeMsg, which
        // report 0.
        if (!mSelMsg.isNullOrEmpty()) {
            var anyMessageReturn = false
            for (baseMessage in mSelMsg) {
                // isCanForward returns true for the excluded types, so here true means the message
                // will be dropped.
                val isCan = isCanForward(baseMessage, forwardType)
                if (forwardType == 2) {
                    var mergeMessage: MsgMerge? = null
                    baseMessage.message?.msg?.let {
                        if (!TextUtils.isEmpty(it)) {
                            try {
                                // The msg JSON of any message is tried as a MsgMerge; if parsing
                                // fails, mergeMessage stays null, which counts as not being a
                                // nested merge.
                                mergeMessage = JsonUtils.defaultGson.fromJson(it, MsgMerge::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // In merge mode a message is kept only if its type is allowed, it is not
                    // itself a merge with hasMerge true, and it was sent successfully. For
                    // example, a sent text message is kept, but the same text while still sending
                    // triggers the warning.
                    if (!((!isCan) && (mergeMessage == null || mergeMessage?.hasMerge != true)
                        && baseMessage.sendStatus == SendStatus.sendSuss)
                    ) {
                        anyMessageReturn = true
                    }
                } else if (isCan) {
                    anyMessageReturn = true
                }
            }

            // At least one message will be dropped, so the user is asked before the rest are sent;
            // the return stops the unfiltered path below.
            if (anyMessageReturn) {
                ConfirmCancelDialog().setTitle(context.getString(R.string.im_filter_no_message_type))
                    .setContent(
                        if (forwardType == 2) {
                            context.getString(R.string.im_you_select_contain_unsupport)
                        } else if (HttpCons.systemConfig?.let { it.forwardVoice.toBoolean() } == true) {
                            context.getString(R.string.im_you_select_contain_unsupport)
                        } else {
                            context.getString(R.string.im_you_select_contain_filter_type)
                        }).setConfirm(
                        Utils.getContext().getString(R.string.im_send)
                    ).setConfirmListener {
                        // Repeats the test above and collects the messages to keep.
                        val filter = mutableListOf<BaseMessage>()
                        for (i in mSelMsg) {
                            var isCan = isCanForward(i, forwardType)
                            if (forwardType == 2) {
                                var mergeMessage: MsgMerge? = null
                                i.message?.msg?.let {
                                    if (!TextUtils.isEmpty(it)) {
                                        try {
                                            mergeMessage =
                                                JsonUtils.defaultGson.fromJson(it, MsgMerge::class.java)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                //已发送并且不能提交
                                isCan = !((!isCan) && (mergeMessage == null || mergeMessage?.hasMerge != true)
                                        && i.sendStatus == SendStatus.sendSuss)
                            }
                            if (!isCan) {
                                filter.add(i)
                            }
                        }
                        if (forwardType == 1) {
                            // The !! throws if any kept BaseMessage has a null message.
                            startWardMsg(context, filter.map { it.message!! }.toMutableList())
                        } else if (forwardType == 2) {
                            startMergeMsg(context, filter)
                        }
                    }.show(context)
                return
            }
        }
        // Reached when nothing needs filtering, so the whole selection is forwarded.
        if (forwardType == 1) {
            startWardMsg(context, mSelMsg.map { it.message!! }.toMutableList())
        } else if (forwardType == 2) {
            startMergeMsg(context, mSelMsg)
        }
    }

    /**
     * Returns true for message types that must be left out and false for those that may be
     * forwarded.
     */
    private fun isCanForward(baseMessage: BaseMessage, forwardType: Int): Boolean {
        // In mode 1, voice is allowed when the server config enables forwardVoice; in merge mode,
        // voice always falls through to the list below and is excluded.
        if (forwardType == 1 && (baseMessage.contentType == IMElemType.Voice || baseMessage.contentType == IMElemType.VoiceNew)
            && HttpCons.systemConfig?.let { it.forwardVoice.toBoolean() } == true
        ) {
            return false
        } else if (!(baseMessage.contentType == IMElemType.Voice || baseMessage.contentType == IMElemType.VoiceNew
                        || baseMessage.contentType == IMElemType.YunRed || baseMessage.contentType == IMElemType.CoinsRed
                        || baseMessage.contentType == IMElemType.JrWalletRed || baseMessage.contentType == IMElemType.CoinsRedNew
                        || baseMessage.contentType == IMElemType.Transfer || baseMessage.contentType == IMElemType.TransferNew
                        || baseMessage.contentType == IMElemType.JrWalletTransfer || baseMessage.contentType == IMElemType.Whisper
                        || baseMessage.contentType == IMElemType.Call || baseMessage.contentType == IMElemType.GroupCall
                        || baseMessage.contentType == IMElemType.CallVideo || baseMessage.contentType == IMElemType.GroupAlbum || baseMessage.contentType?.isF == false)
        ) {
            return false
        }
        return true
    }

    private fun startWardMsg(context: Context, filter: MutableList<IMBeanMessage>) {
        // Nothing is left after filtering, so this reports 0 and opens no screen.
        if (filter.isNullOrEmpty()) {
            listener?.invoke(0)
            return
        }
        val messages = mutableListOf<IMBeanMessage>()
        if (filter.size > 1) {
            // Sorts in place, so recipients get the messages in creation order.
            filter.sortBy { it.createTime }
        }
        for (i in filter) {
            // With isNoShare set, a share is replaced by an image message of its mi URL; if the
            // JSON cannot be parsed, the share is dropped instead.
            if (isNoShare && i.contentType == IMElemType.Share) {
                var share: MsgShare? = null
                i.msg?.let {
                    if (!TextUtils.isEmpty(i.msg)) {
                        try {
                            share = JsonUtils.defaultGson.fromJson(i.msg, MsgShare::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                share?.let {
                    val messageNew = ImageMessageNew(url = it.mi)
                    messageNew.message?.let {
                        it.getMessageSelf()?.let { it1 -> messages.add(it1) }
                    }
                }
            } else {
                messages.add(i.getMessageSelf())
            }
        }
        // The list and the result listener are stored on the ForwardingUtils instance before the
        // recipient screen opens; only result 0 calls back, and it passes 1.
        ForwardingUtils.getInstance().recordMsgList(messages)
        ForwardingUtils.getInstance().setOnSendResultListener {
            if (it == 0) {
                listener?.invoke(1)
            }
        }
        // Throws ClassCastException if context is not an Activity.
        ForwardingUtils.getInstance().goSelectSendRecentActivity(context as Activity)
    }

    private fun startMergeMsg(context: Context, filter: List<BaseMessage>) {
        if (filter.isNullOrEmpty()) {
            listener?.invoke(0)
            return
        }
        // The kept messages are combined into one merge message, so the recipient gets a single
        // item.
        val mergeMessage = IMMessageUtil.getMergeMessage(filter.toMutableList())
        ForwardingUtils.getInstance().recordMsgMerge(mergeMessage)
        ForwardingUtils.getInstance().setOnSendResultListener {
            if (it == 0) {
                listener?.invoke(1)
            }
        }
        ForwardingUtils.getInstance().goSelectSendRecentActivity(context as Activity)
    }

    companion object {
        /**
         * Java-facing accessor for the lazily created shared instance; getInstant and instant
         * return the same object.
         */
        @JvmStatic fun getInstant() = instant

        @get:JvmName("instant")
        val instant: ChatForwardOrMergeUtil by lazy {
            ChatForwardOrMergeUtil()
        }

    }


}
