/*
 * When invoked, ignores the code and message. It deletes the stored sender's single-chat messages
 * by the stored time, then posts an event carrying both values.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventScreenshotDeleteMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils

class ScreenshotDeleteCallback(
    private val sender: Long,
    private val timeAgo: Long
) : (Int?, String) -> Unit {
    override fun invoke(code: Int?, msg: String) {
        // The safe call skips deletion when messageManager is null, yet the event below is still
        // posted.
        IMManagerExt.getInstance().messageManager?.deleteMessageByTime(
            sender, IMConversationType.Single, timeAgo
        )
        EventBusUtils.post(
            EventScreenshotDeleteMessage(
                sender, timeAgo
            )
        )
    }
}
