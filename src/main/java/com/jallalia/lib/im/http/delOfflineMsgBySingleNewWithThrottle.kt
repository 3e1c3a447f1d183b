/*
 * Mark-read helper for single chats that routes the range start..end for senderId through
 * IMSocketApi's per-conversation flows.
 */
package com.jallalia.lib.im.http

/**
 * 节流版本的单聊标记已读：会话尚无节流 Flow 时立即请求，随后向该会话的共享 Flow 发射事件。
 */
internal suspend fun delOfflineMsgBySingleNewWithThrottle(
    senderId: Long,
    start: Long,
    end: Long,
) {
    val key = IMSocketApi.getFlowKey(senderId, false)

    // 仅在该会话尚未创建节流 Flow 时立即发送请求
    if (!IMSocketApi.markReadFlows.containsKey(key)) {
        IMSocketApi.delOfflineMsgBySingleNew(senderId, start, end)
    }

    // 发射事件到共享 Flow
    val event = IMSocketApi.MarkReadEvent(senderId, start, end, isGroup = false)
    // getOrCreateFlow runs after the containsKey check, so the first call both sends directly and
    // creates the flow, while later calls for the same senderId only emit.
    val flow = IMSocketApi.getOrCreateFlow(senderId, false)
    flow.emit(event)
}
