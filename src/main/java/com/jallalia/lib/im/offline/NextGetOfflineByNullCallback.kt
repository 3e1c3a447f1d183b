/*
 * Loops nextGetOfflineByNull for a group until a usable range appears. ERROR_CODE is forwarded
 * unchanged, a -1L start restarts from endTime, and a zero-width range with DEFAULT_SIZE items
 * restarts from realStartTime. Otherwise the range goes to back as is.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineTime

internal class NextGetOfflineByNullCallback(
    private val back: (time: BeanOfflineTime?) -> Unit,
    private val manager: IMOfflineManager,
    private val groupId: Long,
    private val isAsc: Boolean,
    private val items: MutableList<JsonElement>
) : (BeanOfflineTime?) -> Unit {

    override fun invoke(time: BeanOfflineTime?) {
        if (time != null && time.startTime == IMOfflineManager.ERROR_CODE) {
            back?.invoke(time)
        } else if (time != null && time.startTime == -1L) {
            manager.log("过滤-----要从新开始")
            manager.nextGetOfflineByNull(
                groupId,
                time.endTime,
                isAsc,
                back
            )
        } else {
            // The full-page test uses IMOfflineManager.DEFAULT_SIZE, since no page size is passed
            // in.
            if (time?.startTime == time?.endTime && items.size == IMOfflineManager.DEFAULT_SIZE) {
                manager.nextGetOfflineByNull(
                    groupId,
                    if (isAsc) {
                        time?.realStartTime!!
                    } else {
                        time?.realStartTime!!
                    },
                    isAsc,
                    back
                )
            } else {
                // No calibration or recording happens on this path.
                back?.invoke(time)
            }
        }
    }
}
