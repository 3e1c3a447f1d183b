/*
 * Refreshes offline group chat overviews. It may first replace the fragment's tracked group ids
 * with a new list that has the zero ids removed. It then requests an overview for every tracked
 * group, starting from that group's first unread message time. Each non-null response goes to the
 * offline manager to build group messages, and the result is logged.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.BeanOfflineChatId
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.offline.IMOfflineTimerUtils

internal class PeriodicOverviewCheckHandler(
    private val fragment: ConversationFragment,
) : (BeanOfflineChatId?, String) -> Unit {
    override fun invoke(id: BeanOfflineChatId?, msg: String) {
        // If the id or its group list is null, the tracked ids are left as they are and are
        // queried again.
        if (id?.groupIds != null) {
            // Drop zero ids before replacing the tracked group list
            id.groupIds?.removeAll(ZeroGroupIdPredicate)
            fragment.groupIds.clear()
            fragment.groupIds.addAll(id.groupIds!!)
        }
        val iterator = fragment.groupIds.iterator()
        while (iterator.hasNext()) {
            val groupId = iterator.next()
            ImOfflineApi.instance.getGroupChatOverview(
                groupId,
                0,
                IMOfflineTimerUtils.getFirstUnReadMsgTime(groupId),
                IMOfflineManager.DEFAULT_SIZE
            )
                .setOnSuss { offlineMsg, _ ->
                    if (offlineMsg != null) {
                        IMOfflineManager.instance
                            .makeGroupMsg(groupId, offlineMsg, false, OverviewSuccessLogger)
                    }
                }
        }
    }
}
