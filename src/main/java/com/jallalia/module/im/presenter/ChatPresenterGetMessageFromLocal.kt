/*
 * Returns filtered messages for the current id and type, reading the local store first. When no
 * local message survives filterMessages, it pulls from the network and rereads in a loop. The loop
 * stops when the filtered list is non-empty, a step throws, or a reread shows the same createTime
 * sequence. Only this network path waits 200 ms before returning.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

internal suspend fun ChatPresenter.getMessageFromLocal(
    paramTime: Long?,
    senderId: Long?
): List<IMBeanMessage> {

    Mloger.e("单聊:$id loadMessageFromNetworkSync local [paramTime]$paramTime [lastMessageTime]$paramTime")
    var msgList: List<IMBeanMessage> =
        IMManagerExt.getInstance().messageManager.getMessage(id!!, type!!, paramTime, senderId)
    var rawList = msgList

    // 本地存在可用数据直接返回
    if (msgList.isNotEmpty()) {
        val filteredList = filterMessages(msgList)
        if (filteredList.isNotEmpty()) {
            return filteredList
        }
        // Keeps msgList empty, so a failed first pull returns an empty list rather than unfiltered
        // messages.
        msgList = filteredList
    }

    // Set on any exception, or when a pull brings nothing new, so the loop stops instead of repeating a call.
    var isLocalTry = false
    do {
        try {
            loadMessageFromNetworkSync(paramTime)
        } catch (e: Exception) {
            Mloger.e("单聊:$id loadMessageFromNetworkSync error: ${e.message}")
            isLocalTry = true
            // In a do-while, continue jumps to the loop test, which now exits.
            continue
        }

        try {
            val newRawList = IMManagerExt.getInstance()
                .messageManager
                .getMessage(id!!, type!!, paramTime, senderId)
            // Compares the raw lists, so a pull that adds only rows that are later filtered out
            // still counts as new. For example, [100,200] then [100,200] stops the loop, while
            // [100,200,300] loops again if nothing passes the filter.
            if (newRawList.map { it.createTime } == rawList.map { it.createTime }) {
                isLocalTry = true
            }
            rawList = newRawList
            msgList = filterMessages(newRawList)
            Mloger.e("单聊:$id loadMessageFromNetworkSync local count: ${msgList.size} ${msgList.map { it.createTime }} [lastMessageTime]${paramTime} [paramTime]${paramTime}")
        } catch (e: Exception) {
            Mloger.e("单聊:$id loadMessageFromNetworkSync error: ${e.message}")
            isLocalTry = true
        }
    } while (msgList.isEmpty() && !isLocalTry)
    // 拉完延迟一下再展示数据
    delay(200)

    return msgList

}
