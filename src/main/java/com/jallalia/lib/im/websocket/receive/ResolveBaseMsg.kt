/*
 * Helpers that receive handlers use to pass conversation bookkeeping on to the conversation
 * manager, either plainly or with unread tracking.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt

open class ResolveBaseMsg {

    fun saveConversationRecord(chatId: Long, type: IMConversationType, token: String? = null, date: Long? = null) {
        IMManagerExt.getInstance().conversationManager.makeConversionData(chatId, type, token, date)
    }

    fun saveConversationRecordWithAddUnRead(chatId: Long, type: IMConversationType, token: String? = null, isAddUnRead: Boolean = true, isAt: Boolean? = null, date: Long? = null, isSelf: Boolean) {
        // The unread count grows only when isAddUnRead is true and the message is not the user's
        // own.
        IMManagerExt.getInstance().conversationManager.makeConversionDataWithNum(chatId, type, token, isAt, date, isAddUnRead && !isSelf)
    }


}
