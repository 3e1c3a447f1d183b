package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.ChatReceiveMsgIng
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger

class IVoiceSend constructor(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {


        val messageVoice = if (TextUtils.isEmpty(msg.msg)) null else try {
            JsonUtils.getDefaultGson().fromJson<MsgVoice>(
                msg.msg,
                MsgVoice::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // A remote URL means there is no local file to upload, so nothing is saved or uploaded in
        // that case.
        if (messageVoice == null || messageVoice.path.startsWith("https://") || messageVoice.path.startsWith("http://")) {
            back?.invoke(false)
        } else {
            sendVoiceTxt(msg)
        }

    }

    /**
     * 保存语音消息，文本超长时先上传文本再上传语音
     */
    fun sendVoiceTxt(msg: IMBeanMessage) {
        // The save must come before any upload, because later updateMessageInfo calls find the row
        // through the dbId assigned here.
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        msg.dbId = ChatMsgManager.saveMessageInfo(msg)
        EventBusUtils.post(ChatReceiveMsgIng(msg))
        val messageVoice = if (TextUtils.isEmpty(msg.msg)) null else try {
            JsonUtils.getDefaultGson().fromJson<MsgVoice>(msg.msg, MsgVoice::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // A missing voice object or transcript is checked as an empty string.
        if (MessageTextManager.getInstance().checkMsgMaxLength(messageVoice?.txt ?: "")) {
            FileUpLoadUtils.getInstance().uploadBigTxt(
                messageVoice?.txt ?: "",
                object : FileUpLoadUtils.OnUpCallBack {
                    override fun onStart(vararg path: String) {

                    }

                    override fun onSuss(vararg path: String) {
                        // The text upload URL is recorded on msg before the audio upload starts,
                        // so the audio step sees it.
                        MessageTextManager.getInstance().saveTxtUploadUrl(msg, path[0])
                        sendVoiceMessage(msg)
                    }

                    // When the text upload fails, the audio is never uploaded.
                    override fun onFail(errMsg: String) {
                        updateMessage(null, SendStatus.sendFailData)
                        eventEventMsgOutTime()
                    }
                })
        } else {
            sendVoiceMessage(msg)
        }
    }

    internal fun sendVoiceMessage(msg: IMBeanMessage) {
        val messageVoice = if (TextUtils.isEmpty(msg.msg)) null else try {
            JsonUtils.getDefaultGson().fromJson<MsgVoice>(msg.msg, MsgVoice::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Group conversations upload under GROUP_CHATVOICE and all other types under CHATVOICE. A
        // missing path is passed as an empty string.
        FileUpLoadUtils.getInstance().uploadVoiceFile(if (msg.type == IMConversationType.Group)
            UpEnum.GROUP_CHATVOICE
        else
            UpEnum.CHATVOICE, messageVoice?.path ?: "", msg.chatId, object : FileUpLoadUtils.OnUpCallBack {

            // When a path is reported here, it replaces the voice path and msg.msg is serialized
            // again. Only the message body column of the stored row is rewritten; the other
            // arguments are null.
            override fun onStart(vararg path: String) {
                if (path[0] != null) {
                    messageVoice!!.path = path[0]!!
                    msg.msg = JsonUtils.getJsonStr(messageVoice!!)
                }
                IMManagerExt.getInstance().messageManager.updateMessageInfo(
                        msg.dbId, null, null, msg.msg, null, null, null, null, null, null, null, null, null, null)
                eventChatRefresh()
            }

            // On success the path is swapped again and the row is set to sendIng with the new
            // JSON. back(true) then hands control back to the caller.
            override fun onSuss(vararg path: String) {

                Mloger.e("上传完成-----------------")
                if (path[0] != null) {
                    messageVoice!!.path = path[0]!!
                    msg.msg = JsonUtils.getJsonStr(messageVoice!!)
                }
                updateMessage(msg.msg, SendStatus.sendIng)
                eventChatRefresh()
                back?.invoke(true)
            }

            override fun onFail(errMsg: String) {
                updateMessage(null, SendStatus.sendFailData)
                eventEventMsgOutTime()
            }
        })
    }

}
