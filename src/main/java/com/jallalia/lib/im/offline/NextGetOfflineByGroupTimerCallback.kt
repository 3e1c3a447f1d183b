/*
 * Decides what follows once a page of group offline messages has been processed and its time range
 * reported. ERROR_CODE yields a failed result, a -1L start restarts nextGetOfflineByGroupTimer
 * from endTime, and a zero-width range on a full page continues through
 * nextGetOfflineByGroupTimerTo. Any other range is calibrated to createTime, stored, clears
 * isGetOfflineToNext and is delivered to back.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.utlis.TimeUtils

internal class NextGetOfflineByGroupTimerCallback(
    private val back: ((msgList: BeanOfflineRes) -> Unit)?,
    private val isAsc: Boolean,
    private val manager: IMOfflineManager,
    private val groupId: Long,
    private val pageSize: Int,
    private val isAddUnReadStatus: Boolean,
    private val items: MutableList<JsonElement>,
    private val createTime: Long
) : (BeanOfflineTime?) -> Unit {

    override fun invoke(time: BeanOfflineTime?) {
        if (time != null && time.startTime == IMOfflineManager.ERROR_CODE) {
            back?.invoke(BeanOfflineRes(isAsc, null, null, false))
        } else if (time != null && time.startTime == -1L) {
            manager.log("过滤---滚动不够了--要继续开始")
            manager.nextGetOfflineByGroupTimer(
                groupId,
                time.endTime,
                isAsc,
                pageSize,
                isAddUnReadStatus,
                back
            )
        } else {

            // Example: startTime = endTime = 5000 with 20 items for pageSize 20 continues the
            // fetch; ascending resumes from realEndTime, descending from realStartTime.
            if (time?.startTime == time?.endTime && items.size == pageSize) {
                manager.nextGetOfflineByGroupTimerTo(
                    groupId, createTime,
                    if (isAsc) {
                        time?.realEndTime!!
                    } else {
                        time?.realStartTime!!
                    }, isAsc, pageSize, isAddUnReadStatus, back
                )
            } else {
                //按照情况校准时间
                if (isAsc) {
                    // The side the fetch started from is pinned to createTime.
                    time?.startTime = createTime
                } else {
                    time?.endTime = createTime
                }
                // A short page, e.g. 7 of 20, opens the far side: server time when ascending, 0
                // when descending.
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
                manager.log("数据已经拉取完毕2------------------")
                val res = BeanOfflineRes(
                    isAsc,
                    time?.startTime,
                    time?.endTime
                )
                back?.invoke(res)
            }
        }
    }
}
