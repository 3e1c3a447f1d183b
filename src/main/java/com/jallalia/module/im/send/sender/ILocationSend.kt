/*
 * Sends a location message whose JSON body holds a local image path: startMake checks the body,
 * then sendLocation uploads the image and puts the uploaded path in place of the local one. The
 * message row is saved when the upload starts, so the later updateMessage calls can find it by
 * dbId. Results go to the callback set through endJob. A body that is empty, cannot be parsed or
 * already holds an http or https address gets false.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.tencent.mars.xlog.Mloger
import java.io.File

class ILocationSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        val beanLocation =
            if (!TextUtils.isEmpty(msg.msg)) try {
                JsonUtils.defaultGson.fromJson(msg.msg, BeanLocation::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } else null
        if (beanLocation == null) {
            back?.invoke(false)
            return
        }
        // A body that contains a web address is refused here even though it parsed, so only
        // locations whose image is still local are uploaded.
        if (msg.msg.contains("https://") || msg.msg.contains("http://")) {
            back?.invoke(false)
            return
        }
        sendLocation(msg)
    }

    fun sendLocation(msg: IMBeanMessage) {
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type) //阅后即焚功能标记
        //上传文件
        val beanLocation =
            if (!TextUtils.isEmpty(msg.msg)) try {
                JsonUtils.defaultGson.fromJson(msg.msg, BeanLocation::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } else null
        // The body is parsed again because sendLocation is public; if the body is bad, it returns
        // without calling back.
        if (beanLocation == null) {
            return
        }
        // Group chats upload to GROUP_CHATIMG and every other conversation type to CHATIMG; a null
        // url is passed as an empty string.
        FileUpLoadUtils.getInstance()
            .uploadImageFile(
                if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATIMG else UpEnum.CHATIMG,
                beanLocation.url ?: "",
                msg.chatId,
                false,
                object : FileUpLoadUtils.OnUpCallBack {
                    override fun onStartReturnKey(vararg path: String): Long {
                        Mloger.d("================${path}")
                        // Status and extra are set before saving, so the stored row shows the
                        // upload in progress; the returned dbId serves as the upload key.
                        msg.sendStatus = SendStatus.sendUpLoadIng
                        msg.extra = path[0]
                        val dbId = ChatMsgManager.saveMessageInfo(msg)
                        msg.dbId = dbId
                        eventChatReceiveMsg() //刷新聊天列表
                        return msg.dbId
                    }

                    override fun onSuss(vararg path: String) {
                        // The local file is deleted and the gallery broadcast is sent before url
                        // is replaced, because both need the old local path.
                        FileUtils.deleteFile(beanLocation.url)
                        ImageUtils.sendBroadcastGalleryUp(BaseApp.instance(),File(beanLocation.url))
                        beanLocation.url = path[0] //赋值新地址
                        msg.msg = JsonUtils.getJsonStr(beanLocation)
                        msg.sendStatus = SendStatus.sendIng //重置为发送中
                        updateMessage(msg.msg, SendStatus.sendIng)
                        eventChatRefresh()
                        back?.invoke(true)
                    }

                    override fun onFail(errMsg: String) {
                        Mloger.e("-----------上传失败")
                        updateMessage(sendStatus = SendStatus.sendFailData)
                        // The timeout event is posted from a job launched on mMain.
                        mLaunchJob(mMain) {
                            eventEventMsgOutTime()
                        }
                    }
                }
            )
    }


}
