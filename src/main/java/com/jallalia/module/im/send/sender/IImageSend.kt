/*
 * Sends a chat image by uploading it and replacing the url in its MsgImage JSON with the uploaded
 * one. startMake skips the upload and reports false when MessageImageManager.checkIsUpLoad returns
 * true for the message body. sendImageMess clears msg.extra, parses the body and passes the url,
 * chatId and the o flag to uploadImageFile. The callbacks then save the message while it uploads,
 * store the remote url and report true on success, or mark it failed.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.localf.LocalWithUrl
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger
import java.io.File

class IImageSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        if (!MessageImageManager.checkIsUpLoad(msg.msg)){
            sendImageMess()
        }else{
            back?.invoke(false)
        }
    }


    fun sendImageMess() {
        // extra is reset so that no value from an earlier attempt stays; onStartReturnKey fills it
        // with the first path the uploader reports.
        msg.extra=null
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        val messageBean = if (TextUtils.isEmpty(msg.msg)) null else try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgImage::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // If parsing fails, the method returns without calling back or changing the status.
        if (messageBean==null){
           return
        }

        FileUpLoadUtils.getInstance().uploadImageFile(
            if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATIMG else UpEnum.CHATIMG,
            messageBean.url.orEmpty(),msg.chatId,messageBean.o.toBoolean(),
            object : FileUpLoadUtils.OnUpCallBack {
                override fun onStartReturnKey(vararg path: String): Long {
                    msg.sendStatus = SendStatus.sendUpLoadIng
                    msg.extra = path[0]
                    saveMessageInfo()
                    eventChatReceiveMsg()
                    // The dbId read after saveMessageInfo is the value the uploader receives as
                    // its key.
                    return msg.dbId
                }

                override fun onSuss(vararg path: String) {
                    Mloger.e("-----------上传onSuss1  " + messageBean.url + "   "+ path[0])
                    // Capture the local url before it is replaced by the uploaded one
                    val local = messageBean.url
                    val netUrl = path[0]
                    // The download runs in a launched job and pairs the local and remote urls in
                    // LocalWithUrl; it only logs the cached file, and get() blocks that job until
                    // the download completes.
                    mLaunchJob{
                         Mloger.e( "-----------上传onSuss1     " + (GlideApp.with(BaseApp.instance()).downloadOnly().load(LocalWithUrl(local, netUrl)).submit().get() as File).absolutePath  + "   " )
                    }
                    // Only path[0] becomes the new url, so the stored JSON now points at the
                    // uploaded image.
                    messageBean.url=path[0]
                    msg.msg=JsonUtils.getJsonStr(messageBean)
                    msg.sendStatus=SendStatus.sendIng
                    updateMessage(msg.msg, SendStatus.sendIng)
                    eventChatRefresh()
                    back?.invoke(true)

                }

                override fun onFail(errMsg: String) {
                    Mloger.e("-----------上传失败")
                    updateMessage(null, SendStatus.sendFailData)
                    // As in the file sender, failure gives no back call.
                    eventEventMsgOutTime()
                }
            })
    }
}
