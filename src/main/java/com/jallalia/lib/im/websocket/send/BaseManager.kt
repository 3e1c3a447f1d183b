/*
 * Tracks a 15-second send timeout for each message database id. startTimer builds a
 * CusCountDownTimer on the main thread and stores it in map under its dbId. When the timer
 * finishes, the subclass's outTimer handles the timeout and the entry is removed; cancelTimer
 * stops and removes it earlier. While counting down, a single-chat message that is still sending
 * is resent near 7 s and near 3 s remaining. Start and cancel are both posted to the main looper,
 * so map is only changed on that thread and in the order of the calls.
 */
package com.jallalia.lib.im.websocket.send

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.LogUtil
import java.util.HashMap

abstract class BaseManager {
    /**
     * Holds running timers keyed by dbId; an entry leaves the map either when its timer finishes
     * or through cancelTimer.
     */
    val map = HashMap<Long, CusCountDownTimer>()

    var msgId: Long = 0

    fun startTimer(dbId: Long, msgBody: String? = null) {
        Handler(Looper.getMainLooper()).post {
            // 15000 ms total with a tick every 1000 ms; the two resend windows in onTick depend on
            // this spacing.
            var countDownTimer = CusCountDownTimer(15000, 1000)
            countDownTimer.msgbody = msgBody
            countDownTimer.setFinishListener {
                // outTimer runs before the entry is removed, so the subclass still finds the timer
                // in map while handling the timeout.
                outTimer(dbId)
                map.remove(dbId)
                LogUtil.e(map.size.toString())
            }
            countDownTimer.dbId = dbId
            map[dbId] = countDownTimer
            countDownTimer.start()
            LogUtil.e(map.size.toString())
        }
    }

    /**
     * Subclass hook for a message whose timer ran out without being cancelled.
     */
    abstract fun outTimer(dbId: Long)

    fun cancelTimer(dbId: Long) {
        // An unknown dbId does nothing. Posted to the main looper so it runs after a pending start.
        Handler(Looper.getMainLooper()).post {
            map[dbId]?.cancel()
            map.remove(dbId)
        }
    }

    class CusCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        private var finish: (() -> Unit)? = null
        /**
         * Used only as a flag: null or empty disables the resends in onTick.
         */
        var msgbody: String? = null
        var dbId: Long? = 0

        fun setFinishListener(finish: (() -> Unit)? = null) {
            this.finish = finish
        }

        override fun onFinish() {
            finish?.invoke()
            LogUtil.e("onFinish")
        }

        override fun onTick(mill: Long) {
            //单聊消息仍在发送中时，在剩余约6秒和2秒时重发
            if ((mill in 6001..7000 || mill in 2001..3000) && !msgbody.isNullOrEmpty()) {
                var message = IMManagerExt.getInstance().messageManager.getMessage(dbId!!)
                if (message != null && message.type == IMConversationType.Single) {
                    if (message.sendStatus == SendStatus.sendIng) {
                        val msg = WsMsg(
                                message.contentType,
                                message.msg.toString(),
                                1,
                                if (mill in 2001..3000) 3 else null,
                                message.serverId
                        )
                        val body = WsSendBody<Any>()
                        body.data = msg
                        body.id = message.chatId.toString()
                        body.msgType = message.type
                        body.token = message.token
                        // dbId is passed as the sequence value, as in sendMsg below.
                        IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, JsonUtils.getSendGson().toJson(body), dbId!!)
                    }
                }
            }
            LogUtil.e("db---$dbId-----countDownTimer---$mill")
        }
    }

    /**
     * seq defaults to 0 when the caller has no message id to attach.
     */
    fun sendMsg(body: WsSendBody<*>, seq: Long = 0) {
        val s = JsonUtils.getSendGson().toJson(body)
        IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, s, seq)
    }
}
