/*
 * Handles the time range reported after a continuation page of group offline messages. ERROR_CODE
 * returns a failed result at once. Only a full page is checked for a -1L start, which restarts
 * nextGetOfflineByGroupTimer from endTime, or for a zero-width range, which calls
 * nextGetOfflineByGroupTimerTo again. Every other case is calibrated, recorded, clears
 * isGetOfflineToNext and goes to back.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.utlis.TimeUtils

/**
 * 按照情况处理定时器滑动拉取群聊离线消息
 */
internal class NextGetOfflineByGroupTimerToCallback(
    private val back: ((msgList: BeanOfflineRes) -> Unit)?,
    private val isAsc: Boolean,
    private val items: MutableList<JsonElement>,
    private val pageSize: Int,
    private val manager: IMOfflineManager,
    private val groupId: Long,
    private val isAddUnReadStatus: Boolean,
    private val createTime: Long
) : (BeanOfflineTime?) -> Unit {

    override fun invoke(time: BeanOfflineTime?) {
        if (time != null && time.startTime == IMOfflineManager.ERROR_CODE) {
            back?.invoke(BeanOfflineRes(isAsc, null, null, false))
            return
        }
        // A short page skips both continuation checks, so even a -1L start ends in the calibration
        // below.
        if (items.size == pageSize) {
            if (time != null && time.startTime == -1L) {
                manager.log("(需要继续拉取)过滤---滚动不够了--要继续开始")
                manager.nextGetOfflineByGroupTimer(
                    groupId,
                    time.endTime,
                    isAsc,
                    pageSize,
                    isAddUnReadStatus,
                    back
                )
                return
            }
            if (time?.startTime == time?.endTime) {
                manager.nextGetOfflineByGroupTimerTo(
                    groupId, createTime,
                    if (isAsc) time?.realEndTime!! else time?.realStartTime!!,
                    isAsc, pageSize, isAddUnReadStatus, back
                )
                return
            }
        }
        // Reached by short pages and by full pages with a distinct range, e.g. 20 of 20 items with
        // startTime 1000 and endTime 3000.
        run {
            //按照情况校准时间
            if (isAsc) {
                time?.startTime = createTime
            } else {
                time?.endTime = createTime
            }
            // Fewer items than pageSize extend the open side to server time (ascending) or 0
            // (descending).
            if (items.size < pageSize) {
                if (isAsc) {
                    time?.endTime = TimeUtils.getServerMillis()
                } else {
                    time?.startTime = 0
                }
            }
            IMOfflineTimerUtils.recordOfflineNotTimeData(groupId, time, isAsc)
            //数据校准完成
            manager.isGetOfflineToNext = false
            manager.log("(需要继续拉取)数据已经拉取完毕2------------------")
            val res = BeanOfflineRes(
                isAsc,
                time?.startTime,
                time?.endTime
            )
            back?.invoke(res)
        }
    }
}
