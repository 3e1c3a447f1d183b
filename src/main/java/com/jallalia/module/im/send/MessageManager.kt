/*
 * Sends outgoing chat messages and re-uploads resources inside existing message content. send can
 * first remove a message being resent from the local database, then either passes it straight to
 * ChatMsgSendProxy or picks an ISend worker by content type. That worker reports a Boolean through
 * endJob, which chooses between sendPlump and send. renewNetMessage follows the same
 * register-then-start pattern with IRenew workers and returns the rewritten content through its
 * callback.
 */
package com.jallalia.module.im.send

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.send.config.MessageBuilder
import com.jallalia.module.im.send.renew.IImageRenew
import com.jallalia.module.im.send.renew.IRenew
import com.jallalia.module.im.send.renew.ITextRenew
import com.jallalia.module.im.send.renew.IUnknowRenew
import com.jallalia.module.im.send.renew.IVideoRenew
import com.jallalia.module.im.send.renew.IVoiceRenew
import com.jallalia.module.im.send.sender.IFileSend
import com.jallalia.module.im.send.sender.IImageSend
import com.jallalia.module.im.send.sender.ILocationSend
import com.jallalia.module.im.send.sender.IMergeSend
import com.jallalia.module.im.send.sender.ISend
import com.jallalia.module.im.send.sender.ISystemSend
import com.jallalia.module.im.send.sender.ITextSend
import com.jallalia.module.im.send.sender.IUnknowSend
import com.jallalia.module.im.send.sender.IVideoSend
import com.jallalia.module.im.send.sender.IVoiceSend

@Suppress("DuplicatedCode")
class MessageManager {

    companion object {
        /**
         * One shared instance, created on first access by lazy, which synchronizes initialization
         * by default.
         */
        @JvmStatic fun getInstance() = instance
        /**
         * Renaming the getter to instance keeps the property's JVM getter from clashing with the
         * JvmStatic getInstance() above.
         */
        @get:JvmName("instance")
        val instance by lazy { MessageManager() }
    }


    // *********************************  消息发送处理 **************************************//

    fun send(mBuilderType: MessageBuilder) {
        mBuilderType.let {
            // A non-null mOldMsgDbId marks a resend: the old row is deleted and EventChatDelMsg is
            // posted with the chat id, that local id and 1. A null id skips both steps.
            it.mOldMsgDbId.let { localId ->
                localId ?: return@let
                IMManagerExt.instance.messageManager.delMsgByDbIdWithResend(localId)
                EventBusUtils.post(EventChatDelMsg(it.mIBeanMessage.chatId, localId, 1))
            }
            // Direct messages bypass the per-type sender entirely, so mCompress is ignored for
            // them.
            if (it.mIsDirect) {
                ChatMsgSendProxy.getInstance().sendPlump(it.mIBeanMessage)
            } else {
                sendMessage(it.mIBeanMessage, it.mCompress)
            }
        }
    }

    /**
     * Only IVideoSend receives mCompress; every other content type ignores it.
     */
    private fun sendMessage(mBeanMessage: IMBeanMessage, mCompress: Boolean = false) {
        val iSend: ISend = when (mBeanMessage.contentType) {
            // Every text-like type, including replies, edits and at-mentions, shares ITextSend.
            // Any type not listed below falls to IUnknowSend.
            IMElemType.Text, IMElemType.Reply, IMElemType.ReplyNew, IMElemType.Edit, IMElemType.At, IMElemType.FromGroupReply, IMElemType.TextNew -> {
                ITextSend(mBeanMessage)
            }
            IMElemType.ImageNew -> {
                IImageSend(mBeanMessage)
            }
            IMElemType.VoiceNew -> {
                IVoiceSend(mBeanMessage)
            }
            IMElemType.Video -> {
                IVideoSend(mBeanMessage, mCompress)
            }
            IMElemType.Location -> {
                ILocationSend(mBeanMessage)
            }
            IMElemType.File -> {
                IFileSend(mBeanMessage)
            }
            IMElemType.Merge -> {
                IMergeSend(mBeanMessage)
            }
            IMElemType.System -> {
                ISystemSend(mBeanMessage)
            }
            else -> {
                IUnknowSend(mBeanMessage)
            }
        }

        // The callback is registered before startMake, so it is already set if the worker finishes
        // during startMake. true routes the message to sendPlump; false routes it to send with its
        // chatId and type.
        iSend.endJob {
            if (it) {
                ChatMsgSendProxy.getInstance().sendPlump(mBeanMessage)
            } else {
                ChatMsgSendProxy.getInstance().send(mBeanMessage.chatId, mBeanMessage.type, mBeanMessage)
            }
        }


        iSend.startMake()

    }

    //重新修改资源
    //back 返回是否修改成功和修改后的内容
    fun renewNetMessage(msg: String, type: IMElemType?, back: (Boolean, String) -> Unit) {
        //处理文件资源
        val iRenew: IRenew = when (type) {

            // Only these four types have their own worker. A null type, or any other type such as
            // Text, goes to IUnknowRenew.
            IMElemType.TextNew -> {
                ITextRenew(msg)
            }
            IMElemType.ImageNew -> {
                IImageRenew(msg)
            }
            IMElemType.VoiceNew -> {
                IVoiceRenew(msg)
            }
            IMElemType.Video -> {
                IVideoRenew(msg)
            }

            else -> {
                IUnknowRenew(msg)
            }

        }
        // newMsg is read when the callback fires. If the worker never assigns it, the caller
        // receives an empty string, as IImageRenew does on failure.
        iRenew.endJob {
            back(it, iRenew.newMsg)
        }
        iRenew.startMake()

    }
}
