/*
 * Handles the time range reported after a continuation page of single-chat offline messages for
 * friendId. ERROR_CODE returns a failed result immediately. Only a full page is checked for a -1L
 * start, which restarts nextGetOfflineBySingleTimer from endTime, or for a zero-width range, which
 * logs both times and calls nextGetOfflineBySingleTimerTo again. All other cases fall to the
 * calibration block, which records the range, clears isGetOfflineToNext and answers back.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.utlis.TimeUtils

internal class NextGetOfflineBySingleTimerToCallback(
    private val back: ((offlineRes: BeanOfflineRes) -> Unit)?,
    private val isAsc: Boolean,
    private val items: MutableList<JsonElement>,
    private val pageSize: Int,
    private val manager: IMOfflineManager,
    private val friendId: Long,
    private val isAddUnReadStatus: Boolean,
    private val createTime: Long

) : (BeanOfflineTime?) -> Unit {

    override fun invoke(time: BeanOfflineTime?) {
        if (time != null && time.startTime == IMOfflineManager.ERROR_CODE) {
            back?.invoke(BeanOfflineRes(isAsc, null, null, false))
            return
        }

        // With fewer items than pageSize neither continuation applies, so even a -1L start is
        // calibrated and delivered.
        if (items.size == pageSize) {
            if (time != null && time.startTime == -1L) {
                manager.log("(需要继续拉取2)过滤---滚动不够了--要继续开始")
                manager.nextGetOfflineBySingleTimer(
                    friendId,
                    time.endTime,
                    isAsc,
                    pageSize,
                    isAddUnReadStatus,
                    back
                )
                return
            }
            if (time?.startTime == time?.endTime) {
                manager.log(
                    "(需要继续拉取2)startTime=" + time?.startTime + " endTime=" + time?.endTime + " 相同，继续拉取下一页"
                )
                manager.nextGetOfflineBySingleTimerTo(
                    friendId, createTime,
                    if (isAsc) {
                        time?.realEndTime!!
                    } else {
                        time!!.realStartTime!!
                    }, isAsc, pageSize, isAddUnReadStatus, back
                )
                return
            }
        }
        // Example: 20 of 20 items with startTime 1000 and endTime 3000 lands here, as does any
        // short page.
        run {
            //按照情况校准时间
            if (isAsc) {
                // The starting side is pinned to createTime; a short page then opens the other
                // side to server time or 0.
                time?.startTime = createTime
            } else {
                time?.endTime = createTime
            }
            if (items.size < pageSize) {
                if (isAsc) {
                    time?.endTime = TimeUtils.getServerMillis()
                } else {
                    time?.startTime = 0
                }
            }
            // res is built from the same time object after it is recorded.
            IMOfflineTimerUtils.recordOfflineNotTimeData(friendId, time, isAsc)
            //数据校准完成
            manager.isGetOfflineToNext = false
            manager.log("(需要继续拉取)数据已经拉取完毕2------------------")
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
