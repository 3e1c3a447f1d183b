/*
 * Uploads a chat message's local video file before the message itself is sent. startMake reads a
 * MsgVideo from the JSON in msg.msg and picks a route: an uncompressed file already under the SD
 * cache video path goes straight to uploadVideoFile, and anything else goes through
 * uploadLocalVideoFile, which can compress it first. The upload callbacks write the returned video
 * and snapshot paths back into msg.msg. They save or update the stored message through the
 * compressing, uploading, sending and failed states and post chat events. On success, back
 * receives true. The first callback saves the message and sets msg.dbId, and the later updates
 * rely on that id.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.MsgImageUtil
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

/**
 * When compress is true, the local route is taken even for files already in the cache video
 * folder.
 */
class IVideoSend(
    msg: IMBeanMessage,
    val compress: Boolean //需要压缩
) : ISend(msg) {

    override fun startMake() {

        // Empty or unparsable JSON gives null, which ends in back(false).
        val msgVideo: MsgVideo? = if (!TextUtils.isEmpty(msg.msg)) try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgVideo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } else null

        Mloger.d("[IVideoSend]msgVideo = $msgVideo [msg]${msg.msg} [compress]$compress [videoPath]${SDCacheHelper.getInstance().videoPath}")

        when {
            msgVideo == null || TextUtils.isEmpty(msgVideo.videoPath) -> {
                back?.invoke(false)
            }
            else -> {

                // If the JSON already holds an http or https URL, nothing is uploaded and back
                // gets false.
                val inOut = msg.msg.contains("https://") || msg.msg.contains("http://")

                if (inOut) {
                    back?.invoke(false)
                    return
                }

                // For example, with compress false and a videoPath under the cache video path, the
                // file is uploaded directly. With compress true, the local route is used whatever
                // the path.
                if (!compress && msgVideo.videoPath.contains(SDCacheHelper.getInstance().videoPath)) {
                    sendVideoMessage(msg)
                } else {
                    sendVideoMessageWithLocal(msg)
                }

            }
        }

    }

    fun sendVideoMessageWithLocal(msg: IMBeanMessage) {
        Mloger.d("[sendVideoMessageWithLocal]")
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        val msgVideo: MsgVideo? = if (!TextUtils.isEmpty(msg.msg)) try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgVideo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } else null
        // Here a null result returns without invoking back at all.
        if (msgVideo == null) return

        Mloger.d("[sendVideoMessageWithLocal] msgVideo = $msgVideo")

        FileUpLoadUtils.getInstance()
            .uploadLocalVideoFile(msgVideo.videoPath, object : FileUpLoadUtils.OnUpCallBack {
                override fun onSuss(vararg path: String) {
                    // If no stored message is found for dbId, the upload result is dropped and
                    // back is never called.
                    if (IMManagerExt.getInstance().messageManager.getMessageByDBId(msg.dbId) == null) return

                    // The callback's paths hold the uploaded video first and the snapshot second.
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]

                    msg.msg = JsonUtils.getJsonStr(msgVideo)
                    msg.sendStatus = SendStatus.sendIng
                    // The message takes the server time at which the upload finished.
                    msg.createTime = TimeUtils.getServerMillis()
                    updateMessage(msg.msg, msg.sendStatus, msg.createTime)
                    eventChatRefresh()
                    //发消息
                    back?.invoke(true)
                }

                // The compressed file at path[0] is uploaded with this same callback object, so
                // its onSuss, onFail and onStartReturnKey handle the rest. Group chats use
                // GROUP_CHATVIDEO and others use CHATVIDEO.
                override fun onEndCompress(vararg path: String) {
                    FileUpLoadUtils.getInstance().uploadVideoFile(
                        if (msg.type == IMConversationType.Group)
                            UpEnum.GROUP_CHATVIDEO else UpEnum.CHATVIDEO,
                        path[0], msg.chatId, true, this
                    )
                }

                override fun onFail(errMsg: String) {
                    // Only the status changes to sendFailData, and the timeout event is posted on
                    // the main dispatcher.
                    updateMessage(sendStatus = SendStatus.sendFailData)
                    mLaunch(mMain) {
                        eventEventMsgOutTime()
                    }
                }

                // This callback only updates the already-saved message to uploading, and it
                // returns dbId as the upload key.
                override fun onStartReturnKey(vararg path: String): Long {
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]
                    msg.msg = JsonUtils.getJsonStr(msgVideo)
                    msg.sendStatus = SendStatus.sendUpLoadIng
                    updateMessage(msg.msg, msg.sendStatus)
                    eventChatRefresh()
                    return msg.dbId
                }

                // This is the first callback on the local route and the first save, which assigns
                // msg.dbId. A zero duration is filled from a third path value. For example,
                // ["v.mp4","s.jpg","12"] sets duration to 12.
                override fun onStartCompress(vararg path: String): Long {
                    if (msgVideo.duration == 0 && path.size > 2) msgVideo.duration =
                        path[2].toInt()
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]
                    MsgImageUtil.changeVideoOrientation(msgVideo)
                    msg.msg = JsonUtils.getJsonStr(msgVideo)
                    // extra keeps the snapshot path alongside the JSON.
                    msg.extra = path[1]
                    msg.sendStatus = SendStatus.sendCompression
                    msg.dbId = ChatMsgManager.saveMessageInfo(msg)
                    eventChatReceiveMsg()
                    return msg.dbId
                }
            })
    }

    /**
     * isMove is passed unchanged to uploadVideoFile and defaults to true.
     */
    fun sendVideoMessage(msg: IMBeanMessage, isMove: Boolean = true) {
        //直接发送
        //将消息发送给服务器
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        Mloger.d("[sendVideoMessageWithLocal]")
        // Missing or unparsable JSON returns here without calling back.
        val msgVideo: MsgVideo = if (!TextUtils.isEmpty(msg.msg)) try {
            JsonUtils.defaultGson.fromJson(
                msg.msg,
                MsgVideo::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return else return

        Mloger.d("[sendVideoMessageWithLocal] msgVideo = $msgVideo")

        FileUpLoadUtils.getInstance().uploadVideoFile(
            if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVIDEO else UpEnum.CHATVIDEO,
            msgVideo.videoPath, msg.chatId, isMove, object : FileUpLoadUtils.OnUpCallBack {
                // Unlike the local route, this success handler neither checks for the stored
                // message nor resets createTime.
                override fun onSuss(vararg path: String) {
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]
                    msg.msg = JsonUtils.getJsonStr(msgVideo)
                    msg.sendStatus = SendStatus.sendIng
                    updateMessage(msg.msg, msg.sendStatus)
                    eventChatRefresh()
                    //发消息
                    back?.invoke(true)
                }

                override fun onFail(errMsg: String) {
                    updateMessage(sendStatus = SendStatus.sendFailData)
                    mLaunch(mMain) {
                        eventEventMsgOutTime()
                    }
                }

                // On the direct route, the message is first saved here, which gives it the dbId
                // that onSuss and onFail then update.
                override fun onStartReturnKey(vararg path: String): Long {
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]
                    MsgImageUtil.changeVideoOrientation(msgVideo)
                    msg.msg = JsonUtils.getJsonStr(msgVideo)
                    msg.extra = path[1]
                    msg.sendStatus = SendStatus.sendUpLoadIng
                    msg.dbId = ChatMsgManager.saveMessageInfo(msg)
                    eventChatReceiveMsg()
                    return msg.dbId
                }
            })
    }

}
