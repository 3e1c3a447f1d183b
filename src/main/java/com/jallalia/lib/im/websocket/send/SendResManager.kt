/*
 * Handles the server's reply to an outgoing websocket request, identified by its sequence id, and
 * turns it into local database updates and event-bus events. Constructing SendResManager does all
 * the work: the init block parses the reply body once and dispatches on its msgType to one handler
 * per request kind. Friend, group, identity and search handlers only decode the data payload and
 * post an event. The chat message handler also updates the stored message and conversation,
 * cancels the send timer on success, and may insert a system notice on failure.
 */
package com.jallalia.lib.im.websocket.send

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventFriends
import com.jallalia.im.basic.event.EventGroup
import com.jallalia.im.basic.event.EventGroupAddMember
import com.jallalia.im.basic.event.EventJoinGroup
import com.jallalia.im.basic.event.EventKickGroup
import com.jallalia.im.basic.event.EventQuitGroup
import com.jallalia.im.basic.event.EventSearchFriend
import com.jallalia.im.basic.event.EventSearchFriendError
import com.jallalia.im.basic.event.EventToken
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.bean.BeanIdentityVerifyResponse
import com.jallalia.lib.bean.EventIdentityVerify
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.mo.WSConstants
import com.jallalia.lib.im.websocket.model.WsData
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.im.websocket.model.WsRecBody
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

/**
 * Holds no state; an instance exists only so that its constructor processes one reply.
 */
class SendResManager(seq: Long, body: String) {

    /**
     * Runs in the constructor, so the reply is handled as soon as the object is created and the
     * instance is not needed afterwards.
     */
    init {
        dealWithSendRes(seq, body)
    }

    private fun dealWithSendRes(sequenceId: Long, msg: String) {
        // Parses the raw body into a WsRecBody whose data stays a JsonElement, so each handler can
        // decode it into its own model type.
        val recData = MsgResolve.fromBodyRecJson(msg)

        // Reply types not listed fall into the empty else branch and are ignored.
        when (recData.msgType) {
            IMConversationType.Friend -> {
                dealWithSendFriendRes(recData, sequenceId)
            }
            IMConversationType.Single,
            IMConversationType.Group -> {
                dealWithSendMsgRes(recData, sequenceId)
            }
            IMConversationType.CreateGroup -> {
                dealWithGreateGroupMsgRes(recData, sequenceId)
            }
            IMConversationType.QUITGROUP -> {
                dealWithQuitGroupMsgRes(recData, sequenceId)
            }
            IMConversationType.KICKGROUP -> {
                dealWithKickGroupMsgRes(recData, sequenceId)
            }
            IMConversationType.GROUPADDMEMBER -> {
                dealWithGroupAddMemberMsgRes(recData, sequenceId)
            }
            IMConversationType.JOINGROUP -> {
                dealWithJoinGroup(recData)
            }
            IMConversationType.IdentityVerify -> {
                Mloger.d("--------" + recData)
                // These two reply kinds cancel their pending timer here, before their handler
                // runs.
                SendOutTimerManager.instance.cancelSequenceTimer(sequenceId)
                recData.data?.let { dealWithIdentityVerify(it) }
            }
            IMConversationType.SearchFriend -> {
                SendOutTimerManager.instance.cancelSequenceTimer(sequenceId)
                dealWithSearchFriend(recData, sequenceId)
            }
            else -> {}
        }
    }

    /**
     * Posts an EventIdentityVerify whose payload is null when the server sent a JSON null, and
     * otherwise the decoded response.
     */
    private fun dealWithIdentityVerify(data: JsonElement) {
        Mloger.d("dealWithIdentityVerify----------------------->$data")
        if (data.isJsonNull) {
            EventBusUtils.post(EventIdentityVerify(null))
        } else {
            val identityVerifyResponse = JsonUtils.getSendGson()?.run {
                fromJson(data, BeanIdentityVerifyResponse::class.java)
            }
            EventBusUtils.post(EventIdentityVerify(identityVerifyResponse))
        }
    }

    /**
     * A missing status counts as 0, so only an explicit 200 takes the success path. A success with
     * no data or JSON null posts a null friend, meaning nothing was found. A non-200 status posts
     * an error event that carries the server's status and message.
     */
    private fun dealWithSearchFriend(msg: WsRecBody<JsonElement>, sequenceId: Long) {

        Mloger.d("dealWithSearchFriend----------------------->$msg")

        if (msg.status ?: 0 == 200) {
            if (msg.data == null || msg.data!!.isJsonNull) {
                EventBusUtils.post(EventSearchFriend(sequenceId, null))
            } else {
                JsonUtils.getSendGson()?.run {
                    val imBeanFriend = fromJson(msg.data, IMBeanFriend::class.java)
                    // If decoding yields null, no event is posted at all.
                    imBeanFriend?.run {
                        EventBusUtils.post(EventSearchFriend(sequenceId, imBeanFriend))
                    }
                }
            }
        } else {
            EventBusUtils.post(EventSearchFriendError(sequenceId, msg.status, msg.msg ?: ""))
        }
    }

    /**
     * Decodes the group id from the data payload and reports success when the status equals
     * WS_AUTH_SUSS. The group id becomes 0 when the payload or its groupid field is absent.
     */
    private fun dealWithJoinGroup(msg: WsRecBody<JsonElement>) {
        val wsDataGroup = JsonUtils.getSendGson().fromJson(msg.data, WsDataGroup::class.java)
        val groupId = wsDataGroup?.groupid?.toLong() ?: 0L

        val isSuccess = msg.status == WSConstants.WS_AUTH_SUSS
        EventBusUtils.post(EventJoinGroup(groupId, isSuccess, msg.status, msg.msg))
    }

    private fun dealWithGroupAddMemberMsgRes(msg: WsRecBody<JsonElement>, sequenceId: Long) {

        val wsDataGroup = JsonUtils.getSendGson().fromJson(msg.data, WsDataGroup::class.java)
        // An empty or null groupid string gives 0L; a value such as "42" gives 42.
        val groupId: Long? = if (!TextUtils.isEmpty(wsDataGroup?.groupid)) wsDataGroup?.groupid?.toLong() else 0L
        val isSuccess = msg.status == WSConstants.WS_AUTH_SUSS
        EventBusUtils.post(EventGroupAddMember(sequenceId, groupId, isSuccess))
    }

    /**
     * Unlike the quit and add-member handlers, the group id passed here stays null when the
     * payload has none, and the second event field is always null.
     */
    private fun dealWithKickGroupMsgRes(msg: WsRecBody<JsonElement>, sequenceId: Long) {
        val wsDataGroup = JsonUtils.getSendGson().fromJson(msg.data, WsDataGroup::class.java)

        val isSuccess = msg.status == WSConstants.WS_AUTH_SUSS
        EventBusUtils.post(EventKickGroup(wsDataGroup?.groupid?.toLong(), null, isSuccess))
    }

    //退群结果
    private fun dealWithQuitGroupMsgRes(msg: WsRecBody<JsonElement>, sequenceId: Long) {
        val wsDataGroup = JsonUtils.getSendGson().fromJson(msg.data, WsDataGroup::class.java)

        val isSuccess = msg.status == WSConstants.WS_AUTH_SUSS
        // Same fallback as add-member: an empty groupid yields 0L, not null.
        val groupId: Long? = if (!TextUtils.isEmpty(wsDataGroup?.groupid)) {
            wsDataGroup.groupid?.toLong()
        } else {
            0L
        }
        EventBusUtils.post(EventQuitGroup(groupId, null, isSuccess, msg.msg))
    }

    //创建群结果
    private fun dealWithGreateGroupMsgRes(msg: WsRecBody<JsonElement>, sequenceId: Long) {
        // On success the event carries the new group id and the content type from the payload. On
        // failure it carries the server message instead, with a content type of 0 when the payload
        // lacks one.
        val wsDataGroup = JsonUtils.getSendGson().fromJson(msg.data, WsDataGroup::class.java)

        if (msg.status == WSConstants.WS_AUTH_SUSS) {
            val groupId = wsDataGroup.groupid?.toLong()
            val isSuccess = msg.status == WSConstants.WS_AUTH_SUSS
            val contentType = wsDataGroup.contentType
            EventBusUtils.post(EventGroup(sequenceId, groupId, isSuccess, contentType = contentType))
        } else {
            val isSuccess = msg.status == WSConstants.WS_AUTH_SUSS
            val content = msg.msg!!
            val contentType = wsDataGroup?.contentType ?: 0
            EventBusUtils.post(EventGroup(sequenceId, status = isSuccess, contentType = contentType, msg = content))
        }
    }

    //处理添加好友结果
    private fun dealWithSendFriendRes(msg: WsRecBody<JsonElement>, sequenceId: Long) {
        // Posts EventFriends only when the payload decodes to a non-null WsData. The success flag
        // is derived from the status, while the token, message and raw status are passed through.
        val wsData = JsonUtils.getSendGson()?.run { fromJson(msg.data, WsData::class.java) }

        wsData?.run {
            EventBusUtils.post(EventFriends(sequenceId, contentType, msg.msg, msg.token, msg.status, msg.status == WSConstants.WS_AUTH_SUSS))
        }
    }

    private fun dealWithSendMsgRes(msg: WsRecBody<JsonElement>, sequenceId: Long) {
        // A sequence id of 0 cannot be matched to a stored message, so the reply is dropped.
        if (sequenceId == 0L) {
            return
        }
        if (msg.status == WSConstants.WS_AUTH_SUSS) {
            var bNeedHandleRtc = true

            // A non-empty token in the reply is broadcast and also saved on the conversation that
            // owns the message, looked up by sequence id.
            if (!TextUtils.isEmpty(msg.token)) {
                EventBusUtils.post(EventToken(msg.token!!))

                val curMsg = IMManagerExt
                    .getInstance().messageManager.getMessage(sequenceId)
                curMsg?.run {
                    IMManagerExt.getInstance().conversationManager.updateConversionByChatId(
                        curMsg.chatId, curMsg.type, token = msg.token
                    )
                }
            }

            // Looked up again by database id; the result decides the RTC check below and whether
            // the stored row is updated.
            val curMsg = IMManagerExt
                .getInstance().messageManager.getMessageByDBId(sequenceId)

            // Call messages keep their RTC state as JSON in msg. If that JSON cannot be parsed,
            // the error is printed and rtcData becomes null, so the message is still updated.
            if (null != curMsg && (curMsg.contentType == IMElemType.Call || curMsg.contentType == IMElemType.CallVideo)) {
                val rtcData: BeanRtcMsg? = if (!TextUtils.isEmpty(curMsg.msg))
                    try {
                        JsonUtils.getDefaultGson().fromJson(curMsg.msg, BeanRtcMsg::class.java)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                        null
                    }
                else
                    null

                // A call message whose RTC status is 104 keeps its stored fields unchanged. The
                // success event below is still posted, and the timer is still cancelled.
                if (null != rtcData && rtcData.status == 104) {
                    //不处理这个事件
                    bNeedHandleRtc = false
                }
            }

            if (curMsg != null && bNeedHandleRtc) {
                // Marks the row as sent and stores the server's date and id. When destroy is
                // non-zero, the current server time is passed as timeToDie, and otherwise null.
                IMManagerExt.getInstance().messageManager.updateMessageInfo(
                    sequenceId,
                    sendStatus = SendStatus.sendSuss,
                    createTime = msg.date,
                    msgId = msg.serverId,
                    timeToDie = if (curMsg.destroy != 0) TimeUtils.getServerMillis() else null
                )
            }

            // The success event carries the localized send-success text rather than the server's
            // message.
            val eventChatMsg: EventChatMsg = EventChatMsg(
                sequenceId,
                msg.serverId,
                msg.date,
                msg.status,
                SendStatus.sendSuss,
                StringUtils.getString(R.string.im_send_succ)
            )
            EventBusUtils.post(eventChatMsg)

            // Stops the send timer for this sequence id only once the success reply has been
            // processed.
            SendOutTimerManager.instance.cancelTimer(sequenceId)
        } else {

            // Marks the stored message as failed; the returned message is used below to build the
            // system notice.
            val curMessage = IMManagerExt.getInstance().messageManager.updateMessageInfo(
                sequenceId,
                sendStatus = SendStatus.sendFail
            )
            val eventChatMsg: EventChatMsg = EventChatMsg(
                sequenceId,
                msg.serverId,
                msg.date,
                msg.status,
                SendStatus.sendFail,
                msg.msg
            )
            EventBusUtils.post(eventChatMsg)

            // 对这两种失败状态，在会话中插入一条系统提示消息
            if (curMessage != null && (msg.status == 313 || msg.status == 565)) {
                // The notice joins the same chat and contact as the failed message. Its time is
                // the failed message's createTime plus 1, so it sorts directly after it; for
                // example, 1000 becomes 1001. If that time is missing, the current server time
                // plus 1 is used.
                val tempMsg = IMBeanMessage(
                    0L,
                    chatId = curMessage.chatId,
                    0L,
                    contactId = curMessage.contactId,
                    type = curMessage.type,
                    msg = SystemMsgUtils.getMsg(msg.msg?.toString() ?: ""),
                    null,
                    false,
                    contentType = IMElemType.System,
                    createTime = (curMessage.createTime ?: TimeUtils.getServerMillis()) + 1,
                    sendStatus = SendStatus.sendSuss,
                    0
                )

                // createMessage returns the new row's database id, which is written back so the
                // posted bean matches the stored row.
                tempMsg.dbId = IMManagerExt
                    .getInstance().messageManager.createMessage(tempMsg)
                EventBusUtils.post(tempMsg)
            }
        }
    }
}
