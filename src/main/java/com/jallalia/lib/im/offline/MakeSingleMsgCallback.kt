/*
 * Records the date of each processed single-chat message in a shared list, then passes the list,
 * expected size and current counter to IMOfflineManager.makeSingleBack.
 */
package com.jallalia.lib.im.offline

import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.lib.im.websocket.model.BeanMsgBack
import kotlin.jvm.internal.Ref

/**
 * 单聊消息处理完成后记录日期并汇总回调
 */
internal class MakeSingleMsgCallback(
    private val dates: MutableList<Long>,
    private val manager: IMOfflineManager,
    private val friendId: Long,
    private val msgSize: Int,
    private val count: Ref.IntRef,
    private val back: (offlineTime: BeanOfflineTime?) -> Unit
) : (BeanMsgBack) -> Unit {

    override fun invoke(msgBack: BeanMsgBack) {
        // Callbacks share dates, so the lock keeps each add and its makeSingleBack call together.
        synchronized(dates) {
            dates.add(msgBack.date)
            manager.log("单聊(friendId=$friendId)消息处理完成---${msgBack.date}  ${msgBack.status}")
            manager.makeSingleBack(dates, msgSize, count.element, friendId, back)
        }
    }
}
