/*
 * Shows the self-destruct label on a chat message cell and counts down the message's remaining
 * lifetime, deleting the message once time runs out. init sets the label text and style from the
 * message, then calls startTimer. startTimer stamps the first view time, checks how many seconds
 * are left and registers the instance with the shared ChatTimerClearU loop. That loop calls
 * lessTime about once a second. Each tick recomputes the remaining seconds from server time and
 * lookTime, reports them to the optional callback and posts them through the handler. On expiry it
 * unregisters, deletes the stored message and posts EventChatDelMsg.
 */
package com.jallalia.module.im.ui.chat.utils.timerclear

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.widget.FrameLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color

class ChatDestroyTimerClear : ITimeClear {

    private var tvClearTime: TextView? = null
    /**
     * Called with the remaining seconds on each tick, including zero or negative values once the
     * message has expired.
     */
    private var mMsgDownTimer: ((Int) -> Unit)? = null
    var message: IMBeanMessage? = null
    private var mMsgViewListener: OnTimerClearListener? = null

    @SuppressLint("HandlerLeak")
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                val percent = msg.obj as Int
                setPanelPercent(percent)
            }
        }
    }

    /**
     * Returns true only while a started countdown still has time left, or after a caught
     * exception; startTimer uses the result to decide whether to register with the shared loop.
     */
    override fun lessTime(): Boolean {
        try {
            val message = message ?: return false
            // Not viewed yet: the full destroy value is posted, but no countdown runs.
            if (message.lookTime == 0L) {
                setClearTimer(message.destroy)
                return false
            }
            // destroy is in seconds and the elapsed milliseconds are integer-divided; for example,
            // destroy 30 with 12,500 ms since lookTime gives 30 - 12 = 18.
            val lessTime = (message.destroy - (TimeUtils.getServerMillis() - message.lookTime) / 1000).toInt()
            mMsgDownTimer?.invoke(lessTime)
            // Unregisters before deleting so the loop stops ticking this instance; the loop's
            // copy-on-write list allows removal during its iteration.
            if (lessTime <= 0) {
                ChatTimerClearU.instance.removeTimer(this)
                IMManagerExt.getInstance().messageManager.delMsgByDbId(message.dbId, "阅后即焚 lessTime")
                EventBusUtils.post(EventChatDelMsg(message.chatId, message.serverId, 2))
                return false
            }
            setClearTimer(lessTime)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Wraps the value in a what = 1 Message so handleMessage runs on the handler's thread rather
     * than on the caller's.
     */
    private fun setClearTimer(clearTime: Int) {
        val message = Message()
        message.what = 1
        message.obj = clearTime
        handler.sendMessage(message)
    }

    override val msg: IMBeanMessage?
        get() = this.message

    /**
     * fl_tip is emptied first so a reused holder shows no leftover views; a null message or a
     * destroy of null or 0 hides the label and leaves this.message unchanged.
     */
    override fun init(viewHolder: ViewHolder, message: IMBeanMessage?) {
        viewHolder.getView<FrameLayout>(R.id.fl_tip)?.removeAllViews()
        val time = message?.destroy
        tvClearTime = viewHolder.getView<TextView>(R.id.tv_timer_clear_info)
        if (message == null || time == null || time == 0) {
            tvClearTime?.gone()
            return
        }
        this.message = message
        if (message.contentType != IMElemType.System) {
            // In single chats the label is green for own messages whose msgReadStatusMark is 0, or
            // for any own message when BaseMessage.isPrivilege is false; in other conversation
            // types every own message is green.
            val isGreen = if (message.type == IMConversationType.Single) {
                message.isSelf && (message.msgReadStatusMark == 0 || !BaseMessage.isPrivilege)
            } else {
                message.isSelf
            }
            val colorId = if (isGreen) R.color.primary_color else R.color.color_B3
            val color = colorId.color()
            val icon =
                if (isGreen) R.drawable.ic_timer_clear_green else R.drawable.ic_timer_clear_gray
            tvClearTime?.let {
                it.text = getDestroyTimeStr(time)
                it.setTextColor(color)
                it.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
            }
            // VoiceNew messages keep the label hidden, even though its text and color are set
            // above.
            if (message.contentType != IMElemType.VoiceNew) {
                tvClearTime?.visible()
            } else {
                tvClearTime?.gone()
            }
            setMsgViewBg(viewHolder)
        } else {
            tvClearTime?.gone()
        }
        // Runs for system messages too, where the label stays hidden.
        startTimer()
    }

    /**
     * Synchronized so that concurrent calls on one instance cannot both stamp lookTime.
     */
    @Synchronized
    fun startTimer() {
        val message = this.message ?: return
        // lookTime is stamped from server time just once, and only when the listener allows the
        // countdown and the chat screen is showing; it is also written to the stored message by
        // dbId.
        if (message.lookTime == 0L && mMsgViewListener?.isStartTimerDown() == true && ChatInfoUtils.isChatActivity()) {
            val lookTime = TimeUtils.getServerMillis()
            message.lookTime = lookTime
            IMManagerExt.getInstance().messageManager.updateMessageInfo(message.dbId, lookTime = lookTime)
        }
        if (!ChatInfoUtils.isChatDestroyDown(message.destroy)) return
        // Here lessTime returns false only when the message has already expired and been deleted,
        // so nothing more is done.
        if (message.lookTime != 0L && mMsgViewListener?.isStartTimerDown() == true) {
            //开始倒计时
            if (lessTime()) {
                ChatTimerClearU.instance.startTimer(this)
            } else {
                return
            }
        }
        // Computed apart from lessTime so that a viewed message whose listener forbids the
        // countdown is still deleted if its time has already run out.
        val lessTime = if (message.lookTime == 0L) {
            message.destroy
        } else {
            (message.destroy - (TimeUtils.getServerMillis() - message.lookTime) / 1000).toInt()
        }

        if (lessTime <= 0) {
            ChatTimerClearU.instance.removeTimer(this)
            IMManagerExt.getInstance().messageManager.delMsgByDbId(message.dbId, "阅后即焚 startTimer")
            EventBusUtils.post(EventChatDelMsg(message.chatId, message.serverId, 2))
            return
        }

        val percent = ((message.destroy - lessTime) * 100 / message.destroy)
    }

    private fun setMsgViewBg(viewHolder: ViewHolder) {
    }

    private fun setPanelPercent(percent: Int) {
    }

    fun showTimeClear() {
        tvClearTime?.visible()
    }

    fun hideTimeClear() {
        tvClearTime?.gone()
    }

    /**
     * Only an already expired message triggers an immediate call, so a newly bound view learns of
     * the expiry without waiting for the next tick; live values come from lessTime.
     */
    fun setMsgDownTimerListener(listener: ((Int) -> Unit)?) {
        mMsgDownTimer = listener
        val message = message
        if (message == null || message.lookTime == 0L) return
        val lessTime = (message.destroy - (TimeUtils.getServerMillis() - message.lookTime) / 1000).toInt()
        if (lessTime <= 0) {
            mMsgDownTimer?.invoke(lessTime)
        }
    }

    fun setMsgViewListener(listener: OnTimerClearListener) {
        mMsgViewListener = listener
    }

    /**
     * Detaches both callbacks; the message and label stay, and the instance stays registered with
     * ChatTimerClearU.
     */
    fun reset() {
        mMsgViewListener = null
        mMsgDownTimer = null
    }


    companion object {
        /**
         * Labels are built once from the application context and match timeIds by index.
         */
        private val times = mutableListOf<String>().apply {
            add(Utils.getContext().getString(R.string.im_close))
            add(Utils.getContext().getString(R.string.im_msg_clean_immediatly))
            add(Utils.getContext().getString(R.string.seconds_10))
            add(Utils.getContext().getString(R.string.seconds_30))
            add(Utils.getContext().getString(R.string.minute_1))
            add(Utils.getContext().getString(R.string.minute_2))
            add(Utils.getContext().getString(R.string.minutes_5))
            add(Utils.getContext().getString(R.string.minute_10))
            add(Utils.getContext().getString(R.string.minute_30))
            add(Utils.getContext().getString(R.string.hour_1))
            add(Utils.getContext().getString(R.string.hour_2))
            add(Utils.getContext().getString(R.string.hour_5))
            add(Utils.getContext().getString(R.string.hour_12))
            add(Utils.getContext().getString(R.string.hour_24))
        }
        /**
         * Destroy durations in seconds, matched to the labels by position.
         */
        private val timeIds = intArrayOf(0, 1, 10, 30, 60, 120, 300, 600, 1800, 3600, 7200, 18000, 43200, 86400)
        fun getDestroyTimeStr(time: Int): String {
            val cur = timeIds.indexOfFirst { it == time }
            // Index 0 and unknown values (index -1) give an empty label; for example, 30 is index
            // 3 and gives the seconds_30 text.
            return if (cur > 0) {
                times[cur]
            } else {
                ""
            }
        }
    }

}
