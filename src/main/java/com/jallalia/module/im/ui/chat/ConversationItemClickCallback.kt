/*
 * Opens the chat screen for the captured conversation once the IM call succeeds, whatever Boolean
 * it returns. Error callbacks are ignored.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.lib.im.IMDataCallBack

internal class ConversationItemClickCallback(
    private val fragment: ConversationFragment,
    private val conversation: IMBeanConversation,
) : IMDataCallBack<Boolean> {
    override fun onSuccess(success: Boolean) {
        fragment.goChatActivity(conversation)
    }

    override fun onError(errCode: Int, errMsg: String) {
    }
}
