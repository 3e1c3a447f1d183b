package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg

/**
 * 分析当前群聊的消息针对于现在时间点的处理
 */
@Suppress("LocalVariableName")
private fun IMOfflineManager.makeGroupMsgBlock(
    elements: MutableList<JsonElement>,
    groupId: Long,
    isAddUnReadStatus: Boolean,
    back: (time: BeanOfflineTime) -> Unit,
    isAsc: Boolean
) {
    val list_message = arrayListOf<WsSendBody<JsonElement>>()
    val listTime = arrayListOf<IMOfflineManager.TimeData>()
    elements.forEach {
        // Every element is parsed before processing, so list_message.size is the full expected
        // count when the callbacks compare against it.
        list_message.add(MsgResolve.fromBodyReceiveJson(it))
    }
    log("准备开始-------------$groupId")
    val msg = MakeMsg()
    list_message.forEachIndexed { index, it ->
        log("群聊(groupId=$groupId)处理消息 index:$index $it")
        msg.dealWithWsBody(
            it,
            isOffline = true,
            showNotify = false,
            addUnReaded = isAddUnReadStatus
        ) { msgBack ->
            mLaunch(scope = mDefault) {
                // Maps the processing position to its chronological position; with 5 messages and
                // isAsc false, index 0 becomes 4.
                val index2 = if (isAsc) {
                    index
                } else {
                    list_message.size - 1 - index
                }
                log("群聊(groupId=$groupId)处理到第 index $index index2 $index2  负数：${index2 < 0}")
                // A message without createAt is recorded with time 0.
                val isLast = synchronized(listTime) {
                    listTime.add(
                        IMOfflineManager.TimeData(
                            msgBack?.msg?.objectData?.createAt?.time ?: 0,
                            index = index2
                        )
                    )
                    listTime.size == list_message.size
                }
                // back is called only when the recorded entries reach the number of parsed
                // messages.
                if (isLast) {
                    log("群聊(groupId=$groupId)有第一条消息 ${list_message.sortedBy { it.objectData?.createAt?.time }
                        .first().objectData?.createAt?.time}")
                    // startTime is the earliest createAt, and a message without createAt sorts
                    // first, giving 0. endTime comes from the message that reported last, and
                    // listTime is ordered by index2.
                    back(
                        BeanOfflineTime(
                            startTime = list_message.sortedBy { it.objectData?.createAt?.time }
                                .first().objectData?.createAt?.time ?: 0,
                            endTime = msgBack?.msg?.objectData?.createAt?.time ?: 0,
                            listTime = listTime.sortedBy { it.index }
                        )
                    )
                }
            }
        }
    }
}
