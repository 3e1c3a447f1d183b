/*
 * Tracks send deadlines and retries for outgoing chat messages, keyed by their database id.
 * startTimer stores the message body and starts an 8-second countdown. If the countdown runs out
 * before the stored message reads as sent, the message is marked failed and an EventMsgOutTime is
 * posted. startReSendTimer swaps that countdown for a Timer that resends a still-sending
 * single-chat message, then fails it the same way. cancelResSendTimer stops those retries once a
 * server id is matched, and a separate 60-second map keyed by sequence id posts EventSendTimeout.
 */
package com.jallalia.lib.im.websocket.send

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.im.basic.event.EventSendMsgSix
import com.jallalia.lib.bean.EventSendTimeout
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import java.util.Timer
import java.util.TimerTask

class SendOutTimerManager {

    /**
     * A countdown used only for its end: onTick does nothing and onFinish runs the stored
     * callback, if one was set.
     */
    class CusCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        var dbId: Long? = 0
        private var finish: (() -> Unit)? = null

        fun setFinishListener(finish: (() -> Unit)? = null) {
            this.finish = finish
        }

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            finish?.invoke()
        }
    }


    val map: HashMap<Long, CusCountDownTimer> = HashMap()
    /**
     * Bodies stay here after cancelTimer, so startReSendTimer can still read them after it cancels
     * the countdown; they are removed on expiry, on giving up, or in cancelResSendTimer.
     */
    val mapMsg: HashMap<Long, String?> = HashMap()
    val mapResend: HashMap<Long, Timer> = HashMap()

    fun startTimer(dbId: Long, msgBody: String? = null) {
        //设置发送内容
        mapMsg[dbId] = msgBody
        //设置定时器
        val cusTimer = CusCountDownTimer(8000, 1000)
        cusTimer.setFinishListener {
            map.remove(dbId)
            mapMsg.remove(dbId)
            val message = IMManagerExt.instance.messageManager.getMessage(dbId)
            // Only a message already at sendSuss is left alone. Any other status, or a message not
            // found, goes to updateMessageInfo, and the event is posted only when that call
            // returns a message.
            if (message?.sendStatus == SendStatus.sendSuss) {
                // already sent, nothing to mark
            } else {
                val tempMsg = IMManagerExt.instance.messageManager.updateMessageInfo(
                    dbId, SendStatus.sendFail
                )
                if (tempMsg != null) {
                    EventBusUtils.post(EventMsgOutTime(tempMsg.dbId, tempMsg.chatId, tempMsg.type))
                }
            }
        }
        cusTimer.dbId = dbId
        map[dbId] = cusTimer
        cusTimer.start()
        LogUtil.e("${map.size}")
    }

    val mapSequence: HashMap<Long, CusCountDownTimer> = HashMap()

    /**
     * On expiry the entry is removed and the sequence id is posted in EventSendTimeout;
     * cancelSequenceTimer stops this before the 60 seconds run out.
     */
    fun startSequenceTimer(sequenceId: Long) {
        val cusTimer = CusCountDownTimer(60000, 1000)
        mapSequence[sequenceId] = cusTimer
        cusTimer.setFinishListener {
            mapSequence.remove(sequenceId)
            EventBusUtils.post(EventSendTimeout(sequenceId))
        }
        cusTimer.start()
    }

    fun cancelSequenceTimer(sequenceId: Long) {
        mapSequence[sequenceId]?.cancel()
        mapSequence.remove(sequenceId)
    }

    /**
     * Stops only the 8-second countdown; the body in mapMsg is kept.
     */
    fun cancelTimer(dbId: Long) {
        map[dbId]?.cancel()
        map.remove(dbId)
    }

    /**
     * The message is looked up among single conversations by its server id; when none is found,
     * nothing is cancelled or posted. EventSendMsgSix gets createTime, or 0 when it is null.
     */
    fun cancelResSendTimer(chatId: Long, msgId: Long) {
        val message =
            IMManagerExt.instance.messageManager.getMsgByServer(
                chatId,
                IMConversationType.Single,
                msgId
            )
        if (message != null) {
            mapResend[message.dbId]?.cancel()
            mapResend[message.dbId]?.purge()
            mapResend.remove(message.dbId)
            mapMsg.remove(message.dbId)
            EventBusUtils.post(EventSendMsgSix(chatId, msgId, message.createTime ?: 0))
        }

    }

    class CusReSendTimerTask : TimerTask() {
        var count = 0
        var dbId: Long? = 0
        var msgbody: String? = null
        private var finish: (() -> Unit)? = null

        fun setFinishListener(finish: (() -> Unit)? = null) {
            this.finish = finish
        }

        /**
         * Runs on the Timer's worker thread, not the main thread.
         */
        override fun run() {
            count++
            // give up after the third tick
            if (count >= 3) {
                finish?.invoke()
                return
            }
            // A null or empty body skips the resend, but the tick still counts toward giving up.
            if (msgbody == null || msgbody!!.isEmpty()) {
                return
            }

            val message = IMManagerExt.instance.messageManager.getMessage(dbId!!)
            if (message != null && message.type == IMConversationType.Single && message.sendStatus == SendStatus.sendIng) {
                val conversation = IMManagerExt.instance.conversationManager.getConversationByChatId(
                    message.chatId,
                    IMConversationType.Single
                )
                // The payload is rebuilt from the database row, not from msgbody; the fourth
                // argument is 3 on the second tick and null on the first.
                val msg = WsMsg(
                    message.contentType,
                    message.msg.toString(),
                    1,
                    if (count == 2) 3 else null,
                    message.serverId
                )
                msg.destroy =
                    IMManagerExt.instance.getChatDestroy(message.chatId, message.type)
                val req = WsSendBody<Any>()
                req.data = msg
                req.id = message.chatId.toString()
                req.msgType = message.type
                req.token = conversation?.token
                IMWebSocket.instance.sendMsg(
                    WSEnum.opMsgSend,
                    JsonUtils.sendGson.toJson(req),
                    dbId!!
                )
            }
        }


    }

    fun startReSendTimer(dbId: Long) {
        // Allows at most one retry timer per id; a repeat call does nothing.
        if (mapResend[dbId] != null) {
            return
        }
        // The countdown is cancelled before the sendSuss check, so even an already-sent message
        // loses its 8-second timer here.
        cancelTimer(dbId)
        val message = IMManagerExt.instance.messageManager.getMessage(dbId)
        if (message?.sendStatus == SendStatus.sendSuss) {
            return
        }
        //设置定时器
        val timerTask = CusReSendTimerTask()
        timerTask.dbId = dbId
        timerTask.msgbody = mapMsg[dbId]
        timerTask.setFinishListener {
            val current = IMManagerExt.instance.messageManager.getMessage(dbId)
            if (current?.sendStatus == SendStatus.sendSuss) {
                // already sent, nothing to mark
            } else {
                val tempMsg = IMManagerExt.instance.messageManager.updateMessageInfo(
                    dbId, SendStatus.sendFail
                )
                if (tempMsg != null) {
                    EventBusUtils.post(EventMsgOutTime(tempMsg.dbId, tempMsg.chatId, tempMsg.type))
                }
            }
            // The map cleanup is posted to the main looper instead of running on the Timer thread
            // that calls this listener.
            Handler(Looper.getMainLooper()).post {
                mapMsg.remove(dbId)
                mapResend[dbId]?.cancel()
                mapResend[dbId]?.purge()
                mapResend.remove(dbId)
            }
            ChatMsgSendProxy.instance.removeFirstById(dbId)
        }
        val timer = Timer()
        timer.schedule(timerTask, 3000, 3000)
        mapResend[dbId] = timer

    }


    companion object {
        /**
         * Java callers can reach the same lazy instance through instance() or getInstance().
         */
        @get:JvmName("instance")
        val instance: SendOutTimerManager by lazy { SendOutTimerManager() }
        @JvmStatic fun getInstance() = instance
    }
}
