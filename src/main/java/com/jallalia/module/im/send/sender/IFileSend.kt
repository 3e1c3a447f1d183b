/*
 * Sends a chat file message by uploading its local file and then rewriting the message with the
 * remote path the upload returns. startMake parses the message JSON into MsgFile and only
 * continues when its path is not already an http or https URL; otherwise it reports false through
 * back. sendFileMessage starts the upload, and its callbacks change the shared msg object in
 * order. onStart marks it uploading and saves it, onSuss writes the remote path and new timestamps
 * and reports true, and onFail marks it failed.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils

/**
 * When isFirst is false, onStart neither changes the status nor saves the message, so msg.dbId
 * keeps whatever value it already had.
 */
class IFileSend(msg: IMBeanMessage, val isFirst: Boolean = true) : ISend(msg) {
    override  fun startMake() {
        // A blank or malformed msg.msg gives null here, which sends startMake down the branch that
        // reports false.
        val  messageBean = if (TextUtils.isEmpty(msg.msg)) null else try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgFile::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Only local files still need uploading; already remote paths are not resent
        if (messageBean!=null && !messageBean.path.orEmpty().startsWith("https://") && !messageBean.path.orEmpty().startsWith(
                "http://"
            )
        ){
            sendFileMessage(msg)
        }else{
            back?.invoke(false)
        }


    }


    fun  sendFileMessage(msg: IMBeanMessage) {
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        // sendFileMessage is public, so it parses the body again itself; if parsing fails it
        // returns without calling back or changing the status.
        val messageBean = (if (TextUtils.isEmpty(msg.msg)) null else try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgFile::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }) ?: return
        FileUpLoadUtils.getInstance().uploadFile(
            if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHAT_FILE else UpEnum.CHAT_FILE,
            messageBean.localPath!!  ,
            object : FileUpLoadUtils.OnUpCallBack {
                override fun onStart(vararg path: String) {
                    if(isFirst){
                        msg.sendStatus = SendStatus.sendUpLoadIng
                        msg.dbId = ChatMsgManager.saveMessageInfo(msg)
                        eventChatReceiveMsg()
                    }
                }

                override fun onSuss(vararg path: String) {
                    mLaunchJob (mMain){
                        // The message may have been deleted while uploading
                        if (  IMManagerExt.getInstance().messageManager.getMessageByDBId(msg.dbId)==null){
                            return@mLaunchJob
                        }
                        // Only the first returned path is used, and once it is stored the path
                        // starts with http, so a later startMake on this message reports false
                        // instead of uploading again.
                        messageBean.path = path[0]
                        // ut and createTime both come from server time rather than the device
                        // clock, through two separate calls.
                        messageBean.ut = TimeUtils.getServerMillis()
                        msg.msg = JsonUtils.getJsonStr(messageBean)
                        msg.sendStatus = SendStatus.sendIng
                        msg.createTime = TimeUtils.getServerMillis()
                        updateMessage(msg.msg, SendStatus.sendIng)
                        eventChatRefresh()
                        back?.invoke(true)
                    }

                }

                override fun onFail(errMsg: String) {
                    // The failure path never calls back, so a caller waiting on back gets no
                    // result when the upload fails.
                    updateMessage(null, SendStatus.sendFailData)
                    mLaunchJob(mMain) {
                        eventEventMsgOutTime()
                    }
                }
            })
    }
}
