/*
 * Marks a conversation as fully read. It clears the unread count for the given id and type through
 * IMManagerExt, sets mHasUpdateAllUnread on the presenter, then posts an EventGetChatNum event.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils

internal fun ChatPresenter.updateAllReaded(id: Long, type: IMConversationType) {
    IMManagerExt.getInstance().clearUnReadNum(id, type)
    mHasUpdateAllUnread = true
    EventBusUtils.post(EventGetChatNum())
}
