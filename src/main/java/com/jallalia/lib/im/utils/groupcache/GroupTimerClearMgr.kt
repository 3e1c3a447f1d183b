/*
 * Manages the timed message-clearing setting for conversations. It resolves the clear interval in
 * seconds, with a default, and builds the localized system notice announcing a change. It applies
 * a remote setting to a group only if that setting is newer than the local last_clear stamp, and
 * it deletes messages older than date minus the interval. clearOpenClearRecord switches the
 * feature off for all groups that have it on and stamps them with the given date, so that later
 * updates carrying older stamps are rejected by updateClearTimer.
 */
package com.jallalia.lib.im.utils.groupcache

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.utlis.Utils

object GroupTimerClearMgr {

    /**
     * 默认定时清除时长（秒）
     */
    const val DEFAULT_TIME = 129600

    /**
     * 获取全局的 定时清除时间
     */
    fun getTimeClearLong(time: Int?): Int {
        // Null, zero or negative input falls back to the default, so -5 gives 129600.
        return if (time != null && time > 0) {
            time
        } else DEFAULT_TIME
    }

    fun getSystemMessageContent(
        type: IMConversationType,
        clearTimer: Int,
        groupId: Long = 0,
        senderId: Long = 0,
        name: String = ""
    ) = buildString {
        // In a group, the owner is named by the group-chat string and anyone else by the manager
        // string with their name; outside groups the actor is always "you".
        val actor = if (type == IMConversationType.Group) {
            if (IMGroupManager.getInstance().isGroupOwner(groupId, senderId)) Utils.getContext()
                .getString(R.string.im_group_chat)
            else Utils.getContext().getString(R.string.im_group_manager, name)
        } else Utils.getContext().getString(R.string.you)
        val isOrIsNot =
            if (clearTimer > 0) Utils.getContext().getString(R.string.turned_on) else Utils.getContext()
                .getString(R.string.turned_off)
        val where = if (type == IMConversationType.Group) Utils.getContext().getString(R.string.im_clean_group_msg_regularly) else Utils.getContext().getString(R.string.im_msg_clean_regularly)
        // Empty when clearTimer is 0 or less, so a turned-off notice has no interval hint.
        val what =
            if (clearTimer > 0) Utils.getContext().getString(R.string.im_msg_clean_warn_hint, TimeUtils.getDestroyStr(clearTimer)) else ""
        append(actor)
        append(isOrIsNot)
        append(where)
        append(what)
    }


    /*
    * 仅当更新时间晚于本地记录时才更新群的定时清除设置
    * */
    fun updateClearTimer(
        chatId: Long,
        type: IMConversationType,
        clearSwitch: Int,
        clearTimer: Int,
        clearUpdateTime: Long
    ) {
        if (type == IMConversationType.Group) {
            val groupInfo = IMGroupManager.getInstance().getGroupInfoById(chatId)
            if (groupInfo != null) {
                // A missing stamp counts as 0, so any positive update time is applied.
                val clearLocalTime = groupInfo.last_clear ?: 0L
                // Strictly newer only: an update with the same stamp as the local one is skipped.
                if (clearUpdateTime > clearLocalTime) {
                    IMGroupManager.getInstance().updateGroupInfo(
                        groupId = chatId, lastClear = clearUpdateTime, timerClear = clearSwitch, timeTime = clearTimer
                    )
                }
            }
        }
    }


    /**
     * 清除过期消息
     */
    fun sqlClearMsgBeforeTheDate(
        chatId: Long,
        type: IMConversationType,
        date: Long,
        duration: Int
    ): Int {
        // Multiplying as Long keeps large durations from overflowing Int; for example, date
        // 1000000000 ms with duration 129600 gives a timeline of 870400000. A date of 0 gives a
        // timeline of 0.
        val timeline = if (date != 0L) date - duration * 1000L else 0L
        // Offline-time records are removed with the same timeline before the messages are deleted.
        IMOfflineManager.getInstance().delOfflineTimeByChatId(chatId, type, timeline)
        return IMManagerExt.getInstance().messageManager.deleteMsgBeforeDateExcludeRed(
            chatId,
            type,
            timeline
        )
    }

    /*关闭所有已开启定时清除的群的定时清除*/
    fun clearOpenClearRecord(date: Long) {
        // Only groups whose timer_clear converts to true are touched.
        IMGroupManager.getInstance().allGroup.filter { it.timer_clear?.toBoolean() == true }.forEach {
            IMGroupManager.getInstance().updateGroupInfo(
                groupId = it.id, lastClear = date, timerClear = false.toInt()
            )
        }
    }
}
