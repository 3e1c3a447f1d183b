/*
 * Marks one voice message as read and sets its tran state to the inverse of voice.isLook. It then
 * redraws that row and scrolls to it when it sits at the bottom of the visible list. The message
 * must be both a BaseVoiceMessage and a VoiceMessage216.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.BaseVoiceMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.widget.CusRecyclerView
import com.tencent.mars.xlog.Mloger

internal class VoiceReadRefresh(
    private val baseMessage: BaseMessage,
    private val activity: ChatActivity,
    private val index: Int
) {
    fun update() {
        AudioOrderPlayer.getInstance().updateVoiceAsRead(baseMessage as BaseVoiceMessage)

        (baseMessage as VoiceMessage216).setMessageTran(!(baseMessage as VoiceMessage216).voice?.isLook!!)

        // Only the changed row is rebound, not the whole list.
        activity.adapter!!.notifyItemChanged(index)

        val lastVisiblePosition = activity.mLayoutManager.findLastVisibleItemPosition()
        val pos = lastVisiblePosition - 1

        Mloger.e(index.toString() + "----------------"
            + lastVisiblePosition)
        // 消息位于可见区域底部时滚动到该消息
        if (index == lastVisiblePosition || index == pos) {
            activity.findViewById<CusRecyclerView>(R.id.xRecyclerView).smoothScrollToPosition(index)
        }
    }
}
