/*
 * Prepares a text message JSON for sending. Short messages pass through unchanged into newMsg.
 * Messages that checkMsgMaxLength flags have their content uploaded as a big text, and the full
 * text is cached locally gzip-compressed. The JSON then gets bigUrl set and a summary in place of
 * the content. Either way the outcome goes to back: true on success, false if the upload fails.
 */
package com.jallalia.module.im.send.renew

import android.text.TextUtils
import com.blankj.utilcode.util.FileIOUtils
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.GzipUtil

class ITextRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        // When checkMsgMaxLength returns true the message is handled asynchronously, and the
        // return keeps back from also being called with the unchanged text.
        if (MessageTextManager.getInstance().checkMsgMaxLength(msg)) {
            sendBigTextMessage()
            return
        }
        newMsg = msg
        back?.invoke(true)
    }

    /**
     * 发送大文本消息
     */
    private fun sendBigTextMessage() {
        // This parsed bean only supplies the content to upload; an empty or unparseable msg
        // uploads an empty string.
        val bean: MsgText? = if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.defaultGson.fromJson(msg, MsgText::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        FileUpLoadUtils.getInstance()
            .uploadBigTxt(bean?.content ?: "", object : FileUpLoadUtils.OnUpCallBack {
                override fun onSuss(vararg path: String) {
                    // msg is parsed again here to get a fresh object that is edited into the
                    // outgoing JSON.
                    val data: MsgText? = if (!TextUtils.isEmpty(msg)) {
                        try {
                            JsonUtils.defaultGson.fromJson(msg, MsgText::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        null
                    }
                    // path[0] is the uploaded location; it becomes bigUrl, and its file name
                    // without extension names the local cache file.
                    data?.bigUrl = path[0]
                    //缓存
                    val name = FileUtils.getFileNameNoExtension(path[0])
                    // The cache is written before content is replaced by the summary, so the
                    // cached file holds the whole text.
                    FileIOUtils.writeFileFromString(
                        SDCacheHelper.getInstance().getSaveBitTextPathToAll(name),
                        GzipUtil.compress(data?.content)
                    )
                    //正文替换为前50个字符的摘要
                    data?.content =
                        MessageTextManager.getInstance()
                            .getContentFirst50(data?.content, data?.bigUrl)

                    // newMsg carries the summary content plus bigUrl rather than the full text.
                    newMsg = JsonUtils.getJsonStr(data!!)
                    back?.invoke(true)
                }

                override fun onFail(errMsg: String) {
                    // A failed upload reports false without setting newMsg here.
                    back?.invoke(false)
                }

                override fun onStart(vararg path: String) {
                }

            })
    }


}
