/*
 * Stores a video message with its start paths, then replaces them with the paths from a successful
 * upload and sends it. onStartReturnKey and onSuss both take the video from path[0] and the
 * snapshot from path[1], then re-serialize the whole MsgVideo as the message body. The row id
 * returned at start is kept in msg.dbId, and onSuss and onFail use it to update the row.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.im.dbsel.updateMessageInfo

class VideoMessageWithLocalCallback(
    private val video: MsgVideo,
    private val msg: IMBeanMessage,
    private val chatId: Long,
    private val type: IMConversationType,
    private val  forwardingUtils: ForwardingUtils
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStartReturnKey(vararg path: String): Long {
        // path needs at least two entries, and fewer throws. Serializing before the save means the
        // row holds these start paths from the outset.
        video.videoPath = path[0];
        video.snapshot = path[1];
        msg.msg = JsonUtils.toJsonData(video)
        msg.dbId = ChatMsgSendProxy.getInstance().saveMessageInfo(chatId, type, msg)
        return msg.dbId
    }

    override fun onSuss(vararg path: String) {
        video.videoPath = path[0]
        video.snapshot = path[1]
        msg.msg = JsonUtils.toJsonData(video)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId, msg = msg.msg
        )
        // The row is updated and the chat refreshed before sending, so the view already shows the
        // uploaded paths.
        forwardingUtils.eventChatReFresh(msg)
        ChatMsgSendProxy.getInstance().sendPlump(msg);
    }

    override fun onFail(errMsg: String) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbID = msg.dbId,
            sendStatus = SendStatus.sendFailData
        )
        forwardingUtils.eventChatReFresh(msg)
    }
}
