/*
 * Builds one page of chat rows for the presenter's coroutine loader: the passed reverseMessage
 * rows come first, then each local record from getMessageFromLocal is turned into a row by
 * MessageFactory and appended in that order. The joined list goes through updateGroupMsgReadCounts
 * before it is returned.
 */
package com.jallalia.module.im.presenter

import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import kotlinx.coroutines.CoroutineScope

/**
 * getMessageCoroutine 的加载块：先放入传入的消息，再接上本地（必要时先从网络拉取）的一页消息，
 * 群聊时标记自己消息的已读数。
 */
internal class ChatPresenterGetMessageData(
    private val paramTime: Long?,
    private val presenter: ChatPresenter,
    private val reverseMessage: List<BaseMessage>?,
    private val senderId: Long?
) : suspend (CoroutineScope) -> List<BaseMessage> {

    override suspend fun invoke(scope: CoroutineScope): List<BaseMessage> {
        val list = ArrayList<BaseMessage>()
        reverseMessage?.let { list.addAll(it) }
        presenter.getMessageFromLocal(paramTime, senderId).forEach {
            list.add(MessageFactory.getMessage(it))
        }
        // presenter.id and presenter.type must already be set; the !! throws otherwise.
        return presenter.updateGroupMsgReadCounts(presenter.id!!, presenter.type!!, list, true)
    }
}
