/*
 * Sends text messages that pass checkMsgMaxLength, storing them either directly or after uploading
 * the text; all other text reports false to the callback. The row is saved in onStart, so a failed
 * upload can still update it by dbId.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger

class ITextSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        if (MessageTextManager.getInstance().checkMsgMaxLength(msg.msg)) {
            sendBigTextMessage()
            return
        }
        back?.invoke(false)
    }

    private fun sendBigTextMessage() {
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type) //阅后即焚功能标记
        Mloger.e("-----------------${msg.msg}---------${msg.sendStatus}")
        //上传文件
        //判断超过最大字数，文件上传
        if (MessageTextManager.getInstance().checkMsgBigUpload(msg.msg)) {
            MessageTextManager.getInstance().changeTextDownStatus(msg)
            saveMessageInfo()
            back?.invoke(true)
            eventChatReceiveMsg()
            return
        }
        // Uploads the text from getNeedUploadMsg, or an empty string when that returns null.
        FileUpLoadUtils.getInstance()
            .uploadBigTxt(
                MessageTextManager.getInstance().getNeedUploadMsg(msg) ?: "",
                object : FileUpLoadUtils.OnUpCallBack {
                    override fun onStart(vararg path: String) {
                        saveMessageInfo()
                        eventChatReceiveMsg()
                    }

                    override fun onSuss(vararg path: String) {
                        // The first uploaded path is recorded as the message's text url before
                        // true is reported.
                        MessageTextManager.getInstance().saveTxtUploadUrl(msg, path[0])
                        back?.invoke(true)

                    }

                    override fun onFail(errMsg: String) {
                        updateMessage(sendStatus = SendStatus.sendFailData)
                        eventEventMsgOutTime()
                    }
                }
            )

    }


}
