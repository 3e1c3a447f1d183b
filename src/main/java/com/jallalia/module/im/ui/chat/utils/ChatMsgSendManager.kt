/*
 * Resends chat messages that were left in the sending state. checkMsgIsRunJob reads those messages
 * from the message manager in a coroutine started with mDefault.mLaunch. Messages older than three
 * minutes are marked as failed, and the rest go to nextSendMsg, which routes them by content type.
 * Media that still points at a local file is uploaded first; the upload callbacks write the new
 * paths into the same message object, persist it, refresh the open chat and then pass it to
 * sendMessageWithPlump. That call hands the message to ChatMsgSendProxy inside mMain.mLaunch.
 */
package com.jallalia.module.im.ui.chat.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.send.sender.IFileSend
import com.jallalia.module.im.utils.ChatInfoUtils

class ChatMsgSendManager {

    companion object {
        /**
         * Both getInstance and the instance getter, which the JvmName annotation also names
         * instance for Java, return the same object that lazy creates on first access.
         */
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: ChatMsgSendManager by lazy { ChatMsgSendManager() }
    }

    fun checkMsgIsRunJob() {
        mDefault.mLaunch {
            log("---------------------检查发送中的")
            val messageBySendIng = IMManagerExt.instance.messageManager.messageBySendIng
            log("---------------------检查发送中的-----------" + messageBySendIng.size)
            messageBySendIng.forEach {
                log("---------------------检查发送中的------" + it.createTime + "--------" + it + "------")
                // A message with a null createTime is skipped entirely, so it is neither failed
                // nor resent.
                if (it.createTime != null) {
                    // The limit is 1000 * 60 * 3 = 180000 ms, measured against server time. For
                    // example, createTime 1000000 and server time 1200000 give 200000, which is
                    // over the limit, so the row becomes sendFail.
                    if (TimeUtils.getServerMillis() - it.createTime!! > 1000 * 60 * 3) {
                        log("---------------------检查发送中的-------------超时消息")
                        IMManagerExt.instance.messageManager.updateMessageInfo(it.dbId, SendStatus.sendFail)
                    } else {
                        nextSendMsg(it)
                    }
                }
            }
        }
    }

    private fun nextSendMsg(msg: IMBeanMessage) {
        when (msg.contentType) {
            IMElemType.ImageNew -> {
                // If checkIsUpLoad reports that the image has not been uploaded yet, the image is
                // uploaded first; otherwise the message content is sent as it is.
                if (!MessageImageManager.checkIsUpLoad(msg.msg)) {
                    sendImageMess(msg)
                } else {
                    sendMessageWithPlump(msg)
                }
            }
            IMElemType.VoiceNew -> {
                // Empty or unparsable JSON yields null, and then the message is neither sent nor
                // given a new status.
                val voice: MsgVoice? = if (TextUtils.isEmpty(msg.msg)) {
                    null
                } else {
                    try {
                        Gson().fromJson(msg.msg, MsgVoice::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                voice?.let {
                    if (voice.path.startsWith("https://") || voice.path.startsWith("http://")) {
                        sendMessageWithPlump(msg)
                    } else {
                        sendVoiceMessage(msg)
                    }
                }
            }
            IMElemType.Video -> {
                val video: MsgVideo? = if (TextUtils.isEmpty(msg.msg)) {
                    null
                } else {
                    try {
                        Gson().fromJson(msg.msg, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                video?.let {
                    // Unlike the voice check, this tests whether the scheme appears anywhere in
                    // the path, not only at its start.
                    if (video.videoPath.contains("https://") || video.videoPath.contains("http://")) {
                        sendMessageWithPlump(msg)
                    } else {
                        // A file inside the SDCacheHelper video directory is uploaded directly;
                        // any other local file goes through compression first.
                        if (video.videoPath.contains(SDCacheHelper.instance.videoPath)) {
                            sendVideoMessage(msg)
                        } else {
                            sendVideoMessageWithLocal(msg)
                        }
                    }
                }
            }
            // Messages of type Image are neither resent nor marked failed here.
            IMElemType.Image -> {

            }
            IMElemType.File -> {
                val fileJob = IFileSend(msg, false)
                // The completion callback is registered before startMake, so the send runs once
                // the file job ends.
                fileJob.endJob {
                    sendMessageWithPlump(msg)
                }
                fileJob.startMake()
            }
            else -> sendMessageWithPlump(msg)
        }
    }

    //发送图片图片
    private fun sendImageMess(message: IMBeanMessage) {
        ChatInfoUtils.setClearTimer(message, message.chatId, message.type)
        // The upload category follows the conversation type: Group uses GROUP_CHATIMG, and every
        // other type uses CHATIMG.
        FileUpLoadUtils.instance.uploadImageFile(if (message.type == IMConversationType.Group) UpEnum.GROUP_CHATIMG else UpEnum.CHATIMG, MessageImageManager.getMsgImageUrl(message.msg), message.chatId, false, object : FileUpLoadUtils.OnUpCallBack {
            override fun onStartReturnKey(vararg path: String): Long {
                // The upload is keyed by the message's database id.
                return message.dbId
            }

            override fun onSuss(vararg path: String) {
                // path[0] is the uploaded location, which updateMsg writes into the stored image
                // JSON before it is persisted and sent.
                message.msg = MessageImageManager.updateMsg(message.msg, path[0])
                IMManagerExt.instance.messageManager.updateMessageInfo(message.dbId, message = message.msg)
                eventMsgUpdate(message)
                sendMessageWithPlump(message)
            }

            override fun onFail(errMsg: String) {
                // On failure the row gets sendFailData and the message is not sent.
                IMManagerExt.instance.messageManager.updateMessageInfo(message.dbId, SendStatus.sendFailData)
                eventMsgUpdate(message)
            }
        })
    }

    // 发送图片视频 远程
    private fun sendVideoMessage(msg: IMBeanMessage, isMove: Boolean = true) {
        val video: MsgVideo? = if (TextUtils.isEmpty(msg.msg)) {
            null
        } else {
            try {
                Gson().fromJson(msg.msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        // nextSendMsg only calls this after a successful parse, so the non-null assertion holds on
        // that path. isMove is passed through to the uploader.
        FileUpLoadUtils.instance.uploadVideoFile(if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVIDEO else UpEnum.CHATVIDEO, video?.videoPath!!, msg.chatId, isMove, object : FileUpLoadUtils.OnUpCallBack {
            override fun onStartReturnKey(vararg path: String): Long {
                return msg.dbId
            }

            override fun onSuss(vararg path: String) {
                // The callback supplies the video location in path[0] and the snapshot location in
                // path[1].
                video.videoPath = path[0]
                video.snapshot = path[1]
                msg.msg = JsonUtils.toJsonData(video)
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, message = msg.msg)
                eventMsgUpdate(msg)
                sendMessageWithPlump(msg)

            }

            override fun onFail(errMsg: String) {
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, SendStatus.sendFailData)
                eventMsgUpdate(msg)
            }

        })
    }

    // 发送本地视频
    private fun sendVideoMessageWithLocal(msg: IMBeanMessage) {
        val video: MsgVideo? = if (TextUtils.isEmpty(msg.msg)) {
            null
        } else {
            try {
                Gson().fromJson(msg.msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        // The upload runs in two stages: first compression, then an upload through uploadVideoFile
        // that reuses this same callback object.
        FileUpLoadUtils.instance.uploadLocalVideoFile(video?.videoPath!!, object : FileUpLoadUtils.OnUpCallBack {
            override fun onStartCompress(vararg path: String): Long {
                log("sendVideoMessageWithLocal------------开始压缩图片---------" + path[0] + "-----" + path[1])
                // The paths reported when compression starts are stored and shown right away, so
                // the chat reflects the local files while compression runs.
                video.videoPath = path[0]
                video.snapshot = path[1]
                msg.msg = JsonUtils.toJsonData(video)
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, message = msg.msg)
                eventMsgUpdate(msg)
                return msg.dbId
            }

            // 压缩图片结束，准备上传
            override fun onEndCompress(vararg path: String) {
                // Passing this routes the second stage's start, success and failure to the
                // overrides below. The compressed file path[0] is uploaded with isMove set to
                // true.
                FileUpLoadUtils.instance.uploadVideoFile(if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVIDEO else UpEnum.CHATVIDEO, path[0], msg.chatId, true, this)
            }

            override fun onStartReturnKey(vararg path: String): Long {
                video.videoPath = path[0]
                video.snapshot = path[1]
                msg.msg = JsonUtils.toJsonData(video)
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, message = msg.msg)
                eventMsgUpdate(msg)
                return msg.dbId
            }

            override fun onSuss(vararg path: String) {

                // If the row was deleted during the upload, the remote paths are dropped and
                // nothing is sent.
                if (IMManagerExt.instance.messageManager.getMessageByDBId(msg.dbId) == null) {
                    return
                }
                video.videoPath = path[0]
                video.snapshot = path[1]
                msg.msg = JsonUtils.toJsonData(video)
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, message = msg.msg)
                eventMsgUpdate(msg)
                sendMessageWithPlump(msg)
            }

            override fun onFail(errMsg: String) {
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, SendStatus.sendFailData)
                eventMsgUpdate(msg)
            }
        })
    }

    internal fun eventMsgUpdate(msg: IMBeanMessage) {
        val chatId = msg.chatId
        val identity = ChatInfoUtils.identity
        // The refresh is posted only for the chat that is currently open. For example, chatId "A"
        // with identity "A" and a matching type posts EventChatRefresh; a null identity or a
        // different type posts nothing.
        if (identity != null && chatId == identity && msg.type == ChatInfoUtils.type) {
            EventBusUtils.post(EventChatRefresh(msg.dbId))
        }
    }

    private fun sendVoiceMessage(msg: IMBeanMessage) {
        val voice: MsgVoice? = if (TextUtils.isEmpty(msg.msg)) {
            null
        } else {
            try {
                Gson().fromJson(msg.msg, MsgVoice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        // Voice uses GROUP_CHATVOICE for group chats and CHATVOICE for all others. The non-null
        // assertion relies on nextSendMsg having parsed the voice JSON.
        FileUpLoadUtils.instance.uploadVoiceFile(if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVOICE else UpEnum.CHATVOICE, voice?.path!!, msg.chatId, object : FileUpLoadUtils.OnUpCallBack {

            override fun onStart(vararg path: String) {
                // The path reported at upload start is persisted before the upload finishes, so
                // the stored message and the chat show it meanwhile.
                voice.path = path[0]
                msg.msg = JsonUtils.toJsonData(voice)
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, message = msg.msg)
                eventMsgUpdate(msg)
            }

            override fun onSuss(vararg path: String) {
                // path[0] on success replaces the local path with the uploaded one, and only then
                // is the message sent.
                voice.path = path[0]
                msg.msg = JsonUtils.toJsonData(voice)
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, message = msg.msg)
                eventMsgUpdate(msg)
                sendMessageWithPlump(msg)

            }

            override fun onFail(errMsg: String) {
                log("onFail-------------" + errMsg)
                // Failure leaves the message unsent with status sendFailData, like the other
                // upload paths.
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId, SendStatus.sendFailData)
                eventMsgUpdate(msg)
            }
        })
    }

    //统一发送消息
    internal fun sendMessageWithPlump(msg: IMBeanMessage) {
        // Every resend path ends here; the proxy call runs inside mMain.mLaunch, whatever thread
        // the upload callback used.
        mMain.mLaunch {
            ChatMsgSendProxy.instance.sendPlump(msg)
        }
    }

    internal fun log(v: String) {
        // Every log line gets the same prefix, so resend logs can be filtered together.
        LogUtil.d("重发消息----$v")
    }
}
