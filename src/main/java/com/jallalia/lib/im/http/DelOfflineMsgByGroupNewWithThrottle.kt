/*
 * Marks a group's messages from minId to maxId as read. It calls delOfflineMsgByGroupNew directly
 * only when markReadFlows lacks the group's key, and it always emits a MarkReadEvent to that
 * group's flow.
 */
package com.jallalia.lib.im.http

/**
 * 带节流机制的群消息标记已读
 */
suspend fun delOfflineMsgByGroupNewWithThrottle(
    groupId: Long,
    minId: Long,
    maxId: Long
) {
    val flowKey = IMSocketApi.getFlowKey(groupId, true)
    val shouldThrottle = IMSocketApi.markReadFlows.containsKey(flowKey)
    
    if (!shouldThrottle) {
        IMSocketApi.delOfflineMsgByGroupNew(groupId, minId, maxId)
    }
    
    // 发送事件到Flow
    val event = IMSocketApi.MarkReadEvent(groupId, minId, maxId, true)
    IMSocketApi.getOrCreateFlow(groupId, true).emit(event)
}
