/*
 * Sends one message over the shared websocket and reports its result, in the same way as
 * ChatMsgManager, but each instance stops listening after the first success, matching single-chat
 * event or timeout. sendMessageImg builds the outgoing content: file messages have their local
 * path cleared, and some content types are rewritten by MessageTextManager. It then stores dbId in
 * the inherited msgId and sends with dbId as the sequence. sendMsg shares the official-account
 * shortcut; on the socket path it starts the timer from a main-dispatcher coroutine. The event
 * handlers run on EventBus async threads, so callbacks do not arrive on the main thread.
 */
package com.jallalia.lib.im.websocket.send

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.im.basic.event.EventSendMsgSix
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.getMsgByServer
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SingleChatKeywordManager
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatMsgManager2(var contactId: Long, var type: IMConversationType) : BaseManager() {

    /**
     * Filled in init from the conversation; null if no conversation matches.
     */
    var token: String? = ""

    /**
     * Same failure marking as the sibling class, plus the callback gets error 313 and the instance
     * unregisters, so a timed-out send gets no later success callback from this object.
     */
    override fun outTimer(dbId: Long) {
        Mloger.e("outTimer-------------消息超时")
        if (dbId == 0L) {
            return
        }
        var msg = IMManagerExt.getInstance().messageManager.getMessage(dbId)
        if (msg?.sendStatus == SendStatus.sendSuss) {
            return //如果已经成功了，就直接返回
        }
        var message = IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbId,
            sendStatus = SendStatus.sendFail
        )
        if (message != null) {
            Mloger.e("-------------消息超时")
            EventBusUtils.post(EventMsgOutTime(message.dbId, message.chatId, message.type))
            callBack?.onError(313, "")
            unRegister()
        }
    }


    private var callBack: IMDataCallBack<EventChatMsg>? = null

    fun setCallBack(callBack: IMDataCallBack<EventChatMsg>) {
        this.callBack = callBack
    }

    /**
     * Runs in a coroutine; if any keywords match msg.msg, a reportChatKeyword frame is sent with
     * uid set to chatId and the keywords joined by commas, e.g. ["a","b"] becomes "a,b".
     */
    private fun matchedKeywordsReport(msg: IMBeanMessage) {
        mLaunchJob {
            val matchedKeywords =
                SingleChatKeywordManager.getInstance().getMatchedKeywords(msg.msg)
            if (matchedKeywords.isNotEmpty()) {
                val map =
                    mapOf("uid" to msg.chatId, "keyword" to matchedKeywords.joinToString(","))
                IMWebSocket.getInstance()
                    .sendMsg(WSEnum.reportChatKeyword, "{\"param\":${JsonUtils.getJsonStr(map)}}")
            }
        }
    }

    /**
     * 组装并发送消息
     */
    fun sendMessageImg(msg: IMBeanMessage, serverId: Long? = null) {
        msgId = msg.dbId
        // For files the JSON is parsed to MsgFile, localPath is blanked and it is re-serialized;
        // an empty or unparsable msg leaves file null, so the !! throws.
        val content = if (msg.contentType == IMElemType.File) {
            val msgStr = msg.msg
            var file: MsgFile? = null
            if (!TextUtils.isEmpty(msgStr)) {
                try {
                    file = JsonUtils.defaultGson.fromJson(msgStr, MsgFile::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            file?.let { it.localPath = "" }
            JsonUtils.getJsonStr(file!!)
        } else {
            // Other types go through changeTextContent only when isChangeContentType allows it;
            // otherwise the raw text is sent.
            if (MessageTextManager.getInstance().isChangeContentType(msg.contentType)) {
                MessageTextManager.getInstance().changeTextContent(msg)
            } else msg.msg
        }
        val wsMsg = WsMsg<String>(msg.contentType, content)
        wsMsg.bubbleId = msg.bubbleId
        wsMsg.destroy = msg.destroy
        // An explicit serverId wins, then a stored non-zero serverId; with neither, msgId stays
        // unset.
        if (serverId != null) {
            wsMsg.msgId = serverId
        } else if (msg.serverId != 0L) {
            wsMsg.msgId = msg.serverId
        }
        val data = WsSendBody<WsMsg<String>>()
        data.data = wsMsg
        data.id = msg.chatId.toString()
        data.msgType = type
        data.token = token
        // dbId is the sequence, so the timer and success events are keyed by the database row.
        sendMsg(msg.dbId, data)

    }


    fun sendMsg(
        seq: Long,
        msg: WsSendBody<WsMsg<String>>
    ) {
        // System notification and save-money messages skip the socket and are marked sent locally
        // with the current time, posting code 200.
        if (contactId == SystemNotificationAccount.officalId) {
            val date = System.currentTimeMillis()
            IMManagerExt.getInstance().messageManager.updateMessageInfo(
                seq,
                SendStatus.sendSuss,
                date,
                serventMsgId = date
            )
            EventBusUtils.post(
                EventChatMsg(
                    seq, date, date, 200, SendStatus.sendSuss,
                    ""
                )
            )
            return
        }
        if (contactId == SaveMoneyAccount.officalId) {
            val date = System.currentTimeMillis()
            IMManagerExt.getInstance().messageManager.updateMessageInfo(
                seq,
                SendStatus.sendSuss,
                date,
                serventMsgId = date
            )
            EventBusUtils.post(
                EventChatMsg(
                    seq, date, date, 200, SendStatus.sendSuss,
                    ""
                )
            )
            return
        }
        //设置发送阶段
        msg.data?.stage = 1
        var msgSend = JsonUtils.sendGson.toJson(msg)
        IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, msgSend, seq)
        // The socket send has already happened; the timer is started afterwards on the main
        // dispatcher rather than on the calling thread.
        mLaunchJob(
            mMain
        ) {
            SendOutTimerManager.getInstance().startTimer(seq, msgSend)
        }
    }

    /**
     * Any EventChatMsg, whatever its seq, cancels that seq's timer, reaches the callback and
     * unregisters this instance.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onMessageEvent(event: EventChatMsg) {
        cancelTimer(event.seq)
        callBack?.onSuccess(event)
        unRegister()
    }

    /**
     * Group chats are ignored; a single-chat event for this contact whose message is found reports
     * success with code 0 and then unregisters.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onMessageEvent(event: EventSendMsgSix) {
        if (type == IMConversationType.Single) {
            if (event.chatId == contactId) { //单聊
                val message = IMManagerExt.getInstance().messageManager.getMsgByServer(
                    event.chatId,
                    IMConversationType.Single,
                    event.serVerId
                )
                if (message != null) {
                    callBack?.onSuccess(
                        EventChatMsg(
                            message.dbId, event.serVerId, event.date, 0, SendStatus.sendSuss,
                            Utils.getContext().getString(R.string.im_send_succ)
                        )
                    )
                    unRegister()
                }
            }
        }
    }

    /**
     * Only stops event delivery; callBack stays set, so outTimer can still call it.
     */
    fun unRegister() {
        EventBusUtils.unregister(this)
    }

    /**
     * Registration happens at construction, so each instance listens from the moment it is
     * created.
     */
    init {
        token = IMManagerExt.getInstance().conversationManager.getConversationByChatId(
            contactId,
            type
        )?.token
        EventBusUtils.register(this)
    }

}
