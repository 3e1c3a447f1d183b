/*
 * Prepares a voice message JSON for sending by parsing it into MsgVoice. When checkMsgMaxLength
 * flags the txt, it is first uploaded as a big text and the result is stored in bigUrl. The voice
 * file is then uploaded, and the object with the uploaded path is serialized into newMsg. back
 * gets false on a parse failure or on either failed upload, and true only after the voice upload
 * succeeds.
 */
package com.jallalia.module.im.send.renew

import android.text.TextUtils
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.tencent.mars.xlog.Mloger

class IVoiceRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        val voice: MsgVoice? = if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.defaultGson.fromJson(msg, MsgVoice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        if (voice == null) {
            back?.invoke(false)
            return
        }
        sendVoiceTxt(voice)
    }

    fun sendVoiceTxt(voice: MsgVoice) {
        // A null txt is checked and uploaded as an empty string. The text upload finishes before
        // the voice upload starts, so bigUrl is already in the serialized JSON.
        if (MessageTextManager.getInstance().checkMsgMaxLength(voice.txt ?: "")) {
            //文字过长，先上传大文本
            FileUpLoadUtils.getInstance()
                .uploadBigTxt(voice.txt ?: "", object : FileUpLoadUtils.OnUpCallBack {
                    override fun onSuss(vararg path: String) {
                        // txt itself stays in the message; only bigUrl is added.
                        voice.bigUrl = (path[0])

                        sendVoiceMessage(voice)
                    }

                    override fun onFail(errMsg: String) {
                        back?.invoke(false)
                    }

                    override fun onStart(vararg path: String) {
                    }

                })

        } else {
            sendVoiceMessage(voice)
        }

    }

    /**
     * 发送语音消息
     */
    fun sendVoiceMessage(voice: MsgVoice) {
        FileUpLoadUtils.getInstance()
            .uploadVoiceFile(UpEnum.FILE, voice.path, 0, object : FileUpLoadUtils.OnUpCallBack {
                override fun onStart(vararg path: String) {
                    // onStart replaces path with path[0] early; onSuss later overwrites it with
                    // the final uploaded path.
                    path[0]?.let {
                        voice.path = (path[0])
                    }
                }

                override fun onSuss(vararg path: String) {
                    Mloger.e("\u4e0a\u4f20\u5b8c\u6210-----------------")
                    voice.path = (path[0])

                    newMsg = JsonUtils.getJsonStr(voice)
                    back?.invoke(true)
                }

                override fun onFail(errMsg: String) {
                    back?.invoke(false)
                }

            })


    }
}
