/*
 * Deletes offline messages from event.start to event.end for a group or single chat, logging and
 * swallowing any exception.
 */
package com.jallalia.lib.im.http

import com.tencent.mars.xlog.Mloger

internal suspend fun IMSocketApi.handleMarkReadEvent(event: IMSocketApi.MarkReadEvent) {
    try {
        if (event.isGroup) {
            delOfflineMsgByGroupNew(event.id, event.start, event.end)
        } else {
            delOfflineMsgBySingleNew(event.id, event.start, event.end)
        }
    } catch (e: Exception) {
        Mloger.e("标记已读失败: ${e.message}")
    }
}
