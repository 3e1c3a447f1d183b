/*
 * Sends a MsgMerge message. startMake gives false for a body that is empty, cannot be parsed or
 * already has a url set. Otherwise sendMergeMessage either saves the message directly or gzips
 * msg.extra and uploads it as text. The row is saved in onStart, before the upload result arrives,
 * so the failure path can update it by dbId.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.GzipUtil

class IMergeSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        val beanMsgMerge =
            if (!TextUtils.isEmpty(msg.msg)) try {
                JsonUtils.defaultGson.fromJson(msg.msg, MsgMerge::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } else null
        if (beanMsgMerge == null || !beanMsgMerge.url.isNullOrEmpty()) {
            back?.invoke(false)
            return
        }
        sendMergeMessage(msg)
    }

    fun sendMergeMessage(msg: IMBeanMessage) {
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type) //阅后即焚功能标记
        // When checkMsgMergeUpload accepts the body, nothing is uploaded: the message is saved,
        // the callback gets true and the chat list is refreshed.
        if (MessageTextManager.getInstance().checkMsgMergeUpload(msg.msg)) {
            val dbId = ChatMsgManager.saveMessageInfo(msg)
            msg.dbId = dbId
            back?.invoke(true)
            eventChatReceiveMsg() //刷新聊天列表
            return
        }
        // A null extra is compressed as an empty string, and the upload goes to the OSS_MERGE
        // location.
        FileUpLoadUtils.getInstance().uploadTxt(
            GzipUtil.compress(msg.extra ?: ""),
            SDCacheHelper.OSS_MERGE,
            object :
                FileUpLoadUtils.OnUpCallBack {
                override fun onStart(vararg path: String) {
                    val dbId = ChatMsgManager.saveMessageInfo(msg)
                    msg.dbId = dbId
                    eventChatReceiveMsg() //刷新聊天列表

                }

                override fun onSuss(vararg path: String) {
                    // Only the first returned path is stored as the message's text url.
                    MessageTextManager.getInstance().saveTxtUploadUrl(msg, path[0])
                    back?.invoke(true)
                }

                override fun onFail(errMsg: String) {
                    updateMessage(sendStatus = SendStatus.sendFailData)
                    eventEventMsgOutTime()
                }
            })


    }

}
