package com.jallalia.module.im.ui.chat.data

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.module.im.R

/**
 * 聊天界面的消息提示条：右上角的“有人@我”和右下角的“N条新消息”。
 * onLocateAt is asked to bring an @ message into view; onGoBottom scrolls to the newest message.
 */
class MessageTipsLifecycle(
    root: View,
    private val onLocateAt: (IMBeanMessage) -> Unit,
    private val onGoBottom: () -> Unit
) : LifecycleObserver {

    private val tvAtMe: TextView = root.findViewById(R.id.tv_at_me_tip)
    private val tvNewMsg: TextView = root.findViewById(R.id.tv_new_msg_tip)

    /** Unread @ messages, oldest first; each tap locates and drops the first one. */
    private val atMeList = mutableListOf<IMBeanMessage>()

    private var newMsgCount = 0

    init {
        tvAtMe.setOnClickListener {
            val first = atMeList.removeFirstOrNull()
            if (first != null) onLocateAt(first)
            showAtMe()
        }
        tvNewMsg.setOnClickListener {
            clearNewMsg()
            onGoBottom()
        }
    }

    /** 未读消息中 @ 我的消息 */
    fun renderAtMe(datas: List<IMBeanMessage>) {
        atMeList.clear()
        atMeList.addAll(datas.sortedBy { it.createTime ?: 0L })
        showAtMe()
    }

    /** The @ message has been seen in the list, so it no longer needs a tip. */
    fun removeAtMe(serverId: Long) {
        if (atMeList.removeAll { it.serverId == serverId }) showAtMe()
    }

    private fun showAtMe() {
        if (atMeList.isEmpty()) {
            tvAtMe.visibility = View.GONE
        } else {
            tvAtMe.text = tvAtMe.context.getString(R.string.im_at_me_tip, atMeList.size)
            tvAtMe.visibility = View.VISIBLE
        }
    }

    /** 列表不在底部时收到的新消息 */
    fun addNewMsg(count: Int) {
        if (count <= 0) return
        newMsgCount += count
        tvNewMsg.text = tvNewMsg.context.getString(R.string.im_new_msg_tip, newMsgCount)
        tvNewMsg.visibility = View.VISIBLE
    }

    fun clearNewMsg() {
        newMsgCount = 0
        tvNewMsg.visibility = View.GONE
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        atMeList.clear()
        newMsgCount = 0
    }
}
