/*
 * Handles the time range reported after a page of single-chat offline messages for friendId is
 * processed, logging each decision. ERROR_CODE gives a failed result, a -1L start restarts
 * nextGetOfflineBySingleTimer from endTime, and a zero-width range on a full page continues with
 * nextGetOfflineBySingleTimerTo from the real boundary. Otherwise the range is calibrated to
 * createTime, stored through IMOfflineTimerUtils, isGetOfflineToNext is cleared and back receives
 * the start and end.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.utlis.TimeUtils

/**
 * 单向获取 区间 或者 偏移区间
 */
internal class NextGetOfflineBySingleTimerCallback(
    private val manager: IMOfflineManager,
    private val friendId: Long,
    private val back: ((offlineRes: BeanOfflineRes) -> Unit)?,
    private val isAsc: Boolean,
    private val pageSize: Int,
    private val isAddUnReadStatus: Boolean,
    private val items: MutableList<JsonElement>,
    private val createTime: Long
) : (BeanOfflineTime?) -> Unit {

    override fun invoke(time: BeanOfflineTime?) {
        manager.log("单聊(friendId=$friendId)离线数据拉取1消息列表处理完成 time:${time}")
        if (time != null && time.startTime == IMOfflineManager.ERROR_CODE) {
            manager.log("单聊(friendId=$friendId)离线数据拉取1结果处理 ERROR_CODE")
            back?.invoke(BeanOfflineRes(isAsc, null, null, false))
        } else if (time != null && time.startTime == -1L) {
            manager.log("单聊(friendId=$friendId)离线数据拉取1结果处理 过滤---滚动不够了--要继续开始")
            // The same back is passed on, so the restarted fetch can still answer the caller.
            manager.nextGetOfflineBySingleTimer(
                friendId,
                time.endTime,
                isAsc,
                pageSize,
                isAddUnReadStatus,
                back
            )
        } else {
            // Example: startTime = endTime = 8000 with 20 items for pageSize 20 continues; a
            // distinct range or a short page finishes below.
            if (time?.startTime == time?.endTime && items.size == pageSize) {
                manager.log(
                    "单聊(friendId=$friendId)离线数据拉取1结果处理 相同，继续拉取下一页"
                )
                manager.nextGetOfflineBySingleTimerTo(
                    friendId, createTime,
                    if (isAsc) {
                        time?.realEndTime!!
                    } else {
                        time!!.realStartTime!!
                    }, isAsc, pageSize, isAddUnReadStatus, back
                )
            } else {
                manager.log(
                    "单聊(friendId=$friendId)离线数据拉取1结果处理 正常"
                )
                //按照情况校准时间
                if (isAsc) {
                    // The side the fetch started from is pinned to createTime.
                    time?.startTime = createTime
                } else {
                    time?.endTime = createTime
                }
                // A short page, e.g. 5 of 20, opens the far side to server time when ascending or
                // 0 when descending.
                if (items.size < pageSize) {
                    if (isAsc) {
                        time?.endTime = TimeUtils.getServerMillis()
                    } else {
                        time?.startTime = 0
                    }
                }
                IMOfflineTimerUtils.recordOfflineNotTimeData(friendId, time, isAsc)
                //数据校准完成
                manager.isGetOfflineToNext = false
                manager.log(
                    "单聊(friendId=$friendId)离线数据拉取1结果处理 完毕"
                )
                val res =
                    BeanOfflineRes(
                        isAsc,
                        time?.startTime,
                        time?.endTime
                    )
                back?.invoke(res)
            }
        }
    }
}
