/*
 * Fetches server read counts for group messages, saves them locally, copies them onto the matching
 * in-memory messages and, for UI-triggered calls where a read state changed, posts an event. A
 * failed or empty fetch returns the input list untouched and skips everything else.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.bean.BeanGroupMsgReadCount
import com.jallalia.lib.im.bean.EventGroupMsgReadStatusMark
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupMsgReadStatusApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.model.BaseMessage
import com.tencent.mars.xlog.Mloger

suspend fun updateGroupMsgReadCountsResult(
    groupId: Long,
    msgIds: List<Long>,
    toUpdateItems: List<BaseMessage>,
    isFromUI: Boolean,
    type: IMConversationType?,
): List<BaseMessage> {
    // A thrown exception is logged and treated like an empty result.
    val dataList: List<BeanGroupMsgReadCount> = try {
        GroupMsgReadStatusApi.getMsgsReadCount(groupId, msgIds) ?: emptyList()
    } catch (e: Exception) {
        Mloger.d("getMsgsReadCount e:$e")
        emptyList()
    }
    if (dataList.isEmpty()) return toUpdateItems

    // Keyed by messageId so each message can be looked up by its serverId; with duplicate ids the
    // last entry wins.
    val dataListMap = dataList.associateBy { it.messageId }

    // 存储消息已经被读
    IMManagerExt.getInstance().messageManager.updateGroupMessageReadCount(groupId, dataList)
    Mloger.d("[EventGroupMsgReadStatusMark]getMsgsReadCount[result]$dataList")

    val updateItems = ArrayList<BeanGroupMsgReadCount>()

    toUpdateItems.forEach { message ->
        dataListMap[message.serverId]?.let { result ->
            // 如果新更新的已读未读状态都是一样的就不需要变更UI
            if (message.message?.isGroupMsgBeenRead != (result.read > 0)) {
                updateItems.add(result)
            }
            message.message?.readCount = result.read
            message.message?.totalUserCount = result.total
        }
    }
    // The returned list is a new list holding the same message objects, whose counts were updated
    // in place above.
    val toUpdateItemsMutable: MutableList<BaseMessage> = toUpdateItems.toMutableList()

    Mloger.d("[EventGroupMsgReadStatusMark]getMsgsReadCount [isFromUI]${isFromUI} [updateCounts]${updateItems}")
    // type must be non-null whenever this condition holds, or the non-null assertion throws.
    if (isFromUI && updateItems.isNotEmpty()) {
        EventBusUtils.post(EventGroupMsgReadStatusMark(groupId, type!!, dataList))
    }
    return toUpdateItemsMutable
}
