package com.jallalia.lib.im.offline

import com.jallalia.im.basic.bean.BeanOfflineMsg
import com.jallalia.im.basic.bean.BeanOfflineTag
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.saveOfflineConversationLastMsg
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.tencent.mars.xlog.Mloger

/**
 * 回调处理
 * @param msg BeanOfflineMsg
 * @param lastTime Long
 */
internal fun IMOfflineManager.disGroupDataCallback(
    groupId: Long,
    msg: BeanOfflineMsg,
    lastTime: Long
): (BeanOfflineTime?) -> Unit = {
    Mloger.d(
        "[IMOfflineManager] [saveConversationLastMsg] ${IMConversationType.Group} $groupId isOffline---最新的时间段 {start>end}${(it?.startTime
            ?: 0L) > (it?.endTime ?: 0L)} $it"
    )
    val jsonElement = msg.first
    if (jsonElement != null) {
        log("群聊(groupId=$groupId)有第一条消息 $jsonElement")
        // A missing data or date key makes this null, so no time is recorded.
        val date = jsonElement.asJsonObject?.get("data")?.asJsonObject?.get("date")?.asLong
        if (date != null) {
            log("群聊(groupId=$groupId)有第一条消息 $date")
            // Only a full page can leave messages after lastTime unfetched: then the range from the
            // later of lastTime and date (lastTime 1500 and date 1200 give 1500) to the page is recorded.
            if ((msg.msgs?.size ?: 0) >= IMOfflineManager.DEFAULT_SIZE) IMOfflineTimerUtils.recordOfflineNotTimeData(
                groupId,
                if (lastTime > date) lastTime else date,
                it
            )
            IMOfflineTimerUtils.clearFirstUnReadMsgTime(groupId)
            // The tag keeps the first-message date itself, not the later value recorded above.
            groupOfflineTagIds.add(BeanOfflineTag(groupId, date))
        }
    }
    msg.atMsg?.forEach { element ->
        log("有At消息")
        // Each @ message is handled as offline, with no notification shown.
        MakeMsg().dealWithWsBody(
            MsgResolve.fromBodyReceiveJson(
                element
            ), isOffline = true,
            showNotify = false, callback = groupAtMsgCallback
        )
    }
    if (it != null && it.startTime > IMOfflineManager.ERROR_CODE) {
        // TODO 时间段
    }
    IMManagerExt.instance.conversationManager.saveOfflineConversationLastMsg(
        groupId,
        IMConversationType.Group
    )
}
