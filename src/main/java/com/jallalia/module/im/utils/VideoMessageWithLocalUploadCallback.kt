/*
 * Sends a video in two stages: compression, then upload. onStartCompress saves a new row holding
 * the initial video and snapshot paths. onEndCompress then starts the upload of the compressed
 * file and passes this object as the callback, so the methods below see the result.
 * onStartReturnKey rewrites the existing row rather than inserting one. onSuss stores the final
 * paths and sends, and onFail marks the row failed. All of them address the row through msg.dbId,
 * so onStartCompress must run first. Each path array needs two entries: index 0 is the video and
 * index 1 is the snapshot.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.JsonUtils
import com.tencent.mars.xlog.Mloger
import com.jallalia.lib.im.dbsel.updateMessageInfo

class VideoMessageWithLocalUploadCallback(
    private val video: MsgVideo,
    private val msg: IMBeanMessage,
    private val chatId: Long,
    private val type: IMConversationType,
    private val forwardingUtils: ForwardingUtils
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStartCompress(vararg path: String): Long {
        video.videoPath = path[0];
        video.snapshot = path[1];
        msg.msg = JsonUtils.toJsonData(video)
        msg.dbId = ChatMsgSendProxy.getInstance().saveMessageInfo(chatId, type, msg)
        return msg.dbId
    }

    // After compression, upload the compressed video reusing this callback
    override fun onEndCompress(vararg path: String) {
        // The upload kind follows msg.type: Group picks GROUP_CHATVIDEO, and every other type
        // picks CHATVIDEO. Only path[0] is uploaded.
        FileUpLoadUtils.getInstance().uploadVideoFile(
            if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVIDEO else UpEnum.CHATVIDEO,
            path[0],
            chatId,
            true,
            this
        );
    }

    /**
     * No new row is saved here. The body of the row from onStartCompress is rewritten with these
     * paths and the chat refreshed, and the same dbId is returned.
     */
    override fun onStartReturnKey(vararg path: String): Long {
        video.videoPath = path[0];
        video.snapshot = path[1];
        msg.msg = JsonUtils.toJsonData(video)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId, msg = msg.msg
        )
        Mloger.e("onStartReturnKey----" + msg.msg)
        forwardingUtils.eventChatReFresh(msg)
        return msg.dbId
    }

    override fun onSuss(vararg path: String) {
        // The message may have been deleted while the upload was running
        IMManagerExt.getInstance().messageManager.getMessageByDBId(msg.dbId) ?: return
        // Both paths are replaced and the video re-serialized, so the stored body and the sent
        // body are identical.
        video.videoPath = path[0]
        video.snapshot = path[1]
        msg.msg = JsonUtils.toJsonData(video)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId, msg = msg.msg
        )
        Mloger.e("onSuss----" + msg.msg)
        forwardingUtils.eventChatReFresh(msg)
        ChatMsgSendProxy.getInstance().sendPlump(msg);
    }

    override fun onFail(errMsg: String) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId,
            sendStatus = SendStatus.sendFailData
        )
        Mloger.e("onFail----" + msg.msg)
        forwardingUtils.eventChatReFresh(msg)
    }
}
