/*
 * Runs one countdown per burn-after-reading message and deletes that message when its time runs
 * out. Timers live in a shared map keyed by message id, so a later add for the same id replaces
 * the earlier timer. When a timer finishes, whether by time or through onFinish, the message is
 * deleted as a Single conversation message, an EventChatDelMsg is posted, and the finish listener
 * removes the map entry.
 */
package com.jallalia.module.im.utils

import android.os.CountDownTimer
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil

//阅后即焚 倒计时 服务销毁
class WhisperDownUtils {
    /**
     * Holds the running timer for each message id; entries are removed on finish, on clearDownMsg
     * or on replacement.
     */
    val map: HashMap<Long, CusCountDownTimer> = HashMap()

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: WhisperDownUtils by lazy { WhisperDownUtils() }
    }

    /**
     * 添加指定msgId 到定时销毁队列
     */
    fun addDownMsg(
        chatId: Long,
        msgId: Long,
        startTime: Long,
        limit: Long,
        txt: TextView?
    ) {

        // Remaining time plus 100 ms: with limit 10000 and a start 4000 ms ago, l is 6100.
        val l = limit - (System.currentTimeMillis() - startTime) + 100
        // An already expired message is deleted at once, with no timer added.
        if (l <= 0) {
            IMManagerExt.instance.messageManager.delMsgByServerId(
                chatId,
                IMConversationType.Single, msgId
            )
            EventBusUtils.post(EventChatDelMsg(chatId, msgId, 2))
            return
        }
        // Cancels any timer already running for this id, so two timers never delete the same
        // message.
        if (map[msgId] != null) {
            map[msgId]?.cancel()
            map.remove(msgId)
        }
        val timer = CusCountDownTimer(
            l, 1000,
            chatId, msgId, txt
        )
        timer.setFinishListener {
            LogUtil.e("结束")
            map.remove(timer.msgId)
        }

        timer.start()
        // The timer is registered only after start, under the same id the listener later removes.
        map[msgId] = timer

    }

    /**
     * 清除指定
     */
    fun clearDownMsg(msgId: Long) {
        if (map[msgId] != null) {
            map[msgId]?.cancel()
            map.remove(msgId)
        }

    }

    /**
     * 主动销毁
     */
    fun onFinish(msgId: Long) {
        if (map[msgId] != null) {
            // Cancels the timer, then calls onFinish directly, which deletes the message and,
            // through the finish listener, drops the entry.
            map[msgId]?.cancel()
            map[msgId]?.onFinish()
        }

    }

    fun checkWhisperIng(msgId: String): Boolean {
        if (map.isEmpty()) return false
        map.entries.forEach {
            // True only when msgId equals the key's decimal digits exactly.
            if(msgId == it.key.toString()){
                return true
            }
        }
        return false
    }


    class CusCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        var chatId: Long,
        var msgId: Long,
        var txt: TextView?
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        private var finish: (() -> Unit)? = null
        private var onTick: ((Long) -> Unit)? = null
        override fun onFinish() {
            // Shows 0 on finish.
            txt?.text = "0"
            IMManagerExt.instance.messageManager.delMsgByServerId(
                chatId,
                IMConversationType.Single, msgId
            )
            EventBusUtils.post(EventChatDelMsg(chatId, msgId ,2))
            finish?.invoke()
        }

        override fun onTick(mill: Long) {
            // Whole seconds left, truncated: 6100 ms shows 6.
            txt?.text = (mill / 1000).toInt().toString()
            onTick?.invoke(mill)
        }

        fun setFinishListener(finish: (() -> Unit)? = null) {
            this.finish = finish
        }

        fun setonTickListener(onTick: ((Long) -> Unit)? = null) {
            this.onTick = onTick
        }

    }

}
