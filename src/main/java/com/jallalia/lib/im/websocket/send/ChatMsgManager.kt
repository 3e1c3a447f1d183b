/*
 * Sends chat messages for one conversation over the shared websocket and follows their delivery
 * through EventBus events. Construction reads the conversation's token and registers the instance
 * on the bus, so it keeps receiving events until unRegister is called. sendMessageSystem stamps a
 * message with this conversation, wraps it in a send body and passes it to sendMsg. sendMsg either
 * marks messages to the two official accounts as sent locally, or sends the JSON and starts a
 * timer for the sequence. An EventChatMsg cancels that timer and is forwarded to the callback,
 * while outTimer marks a stored message failed unless it has already succeeded.
 */
package com.jallalia.lib.im.websocket.send

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.im.basic.event.EventSendMsgSix
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.getMsgByServer
import com.jallalia.lib.im.dbsel.saveConversion
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatMsgManager(var contactId:Long,var type: IMConversationType) : BaseManager() {
    /**
     * Starts empty and is replaced in init by the conversation's token, which is null when no
     * conversation is found; it is copied into every send body.
     */
    var token: String? = ""

    /**
     * A zero id is ignored, and a message already at sendSuss is left alone so a late timeout
     * cannot undo a success; otherwise the row is set to sendFail and EventMsgOutTime is posted
     * only if the update returned a message.
     */
    override fun outTimer(dbId: Long) {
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
            EventBusUtils.post(EventMsgOutTime(message.dbId, message.chatId, message.type))
        }
    }


    /**
     * Receives each EventChatMsg this instance handles; unRegister clears it.
     */
    private var callBack:IMDataCallBack<EventChatMsg>?=null

    fun setCallBack(callBack: IMDataCallBack<EventChatMsg>) {
        this.callBack = callBack
    }

    /**
     * 组装并发送消息
     */
    fun sendMessageSystem(msg: IMBeanMessage, seq: Long = 0L) {
        // The caller's chatId and type are overwritten with this manager's conversation, so a
        // message always goes to the contact the manager was built for.
        msg.chatId = contactId
        msg.type = type
        val wsMsg = WsMsg<String>(msg.contentType, msg.msg.toString())
        // A serverId of 0 means none, and msgId is then left unset.
        if (msg.serverId != 0L) {
            wsMsg.msgId = msg.serverId
        }
        val data = WsSendBody<WsMsg<String>>()
        data.data = wsMsg
        data.id = msg.chatId.toString()
        data.msgType = type
        data.token = token
        // seq (default 0) is the key for both the socket send and the timer.
        sendMsg(seq, data)

    }


    fun sendMsg(
        seq: Long,
        msg: WsSendBody<WsMsg<String>>
    ) {
        // Messages to the system notification account never reach the socket: the stored row is
        // marked sendSuss with the current time as both time and server id, and an EventChatMsg
        // with code 200 is posted for registered managers to pick up.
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
        // The same local-success path is used for the save-money account.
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
        msg.data?.stage=1
        // Serialized once so the socket and the timer get the same JSON.
        var msgSend = JsonUtils.sendGson.toJson(msg)
        IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, msgSend, seq)
        SendOutTimerManager.getInstance().startTimer(seq, msgSend)
    }
    /**
     * Runs on the main thread, cancels the timer for event.seq and passes the event on without
     * unregistering, so one instance can handle many sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatMsg) {
        cancelTimer(event.seq)
        callBack?.onSuccess(event)
    }

    /**
     * Only single chats with this contact are handled: the stored message is found by server id
     * and reported as success with code 0; no timer is cancelled on this path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventSendMsgSix) {
        if (type == IMConversationType.Single) {
            if (event.chatId==contactId) { //单聊
                val message = IMManagerExt.getInstance().messageManager.getMsgByServer(
                    event.chatId,
                    IMConversationType.Single,
                    event.serVerId
                )
                if (message != null) {
                    callBack?.onSuccess(
                        EventChatMsg(
                            message.dbId, event.serVerId, event.date, 0, SendStatus.sendSuss,
                            StringUtils.getString(R.string.im_send_succ))
                )
                    }
                }
            }
        }
    /**
     * The instance registers itself in init, so this is the only way it stops receiving events;
     * the callback is dropped too.
     */
    fun unRegister(){
        EventBusUtils.unregister(this)
        callBack = null
    }

    /**
     * Runs after the property initializers, so it overrides the empty default token.
     */
    init {
        token = IMManagerExt.getInstance().conversationManager.getConversationByChatId(
            contactId,
            type
        )?.token
        EventBusUtils.register(this)
    }


    companion object {
        /**
         * Writes the new row id back into msg, saves the conversation with its existing token or
         * "" if it has none, updates the conversation record with the message's createTime, and
         * returns the id.
         */
        fun saveMessageInfo(msg: IMBeanMessage): Long {

            //存入数据库
            msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
            val token =
                IMManagerExt.getInstance().conversationManager.getConversationByChatId(
                    msg.chatId,
                    msg.type
                )?.token
            IMManagerExt.getInstance().conversationManager.saveConversion(
                msg.chatId,
                msg.type,
                token ?: ""
            )

            IMManagerExt.getInstance().conversationManager.saveConversionRecord(
                msg.chatId,msg.type,msg.createTime
            )
            return msg.dbId
        }

    }
}
