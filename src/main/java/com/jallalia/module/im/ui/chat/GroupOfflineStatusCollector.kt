/*
 * Acts on each group offline processing flag it receives. A false flag ends the group message list
 * and cancels the fragment's monitoring job. True flags change nothing.
 */
package com.jallalia.module.im.ui.chat

import android.util.Log
import com.jallalia.lib.im.offline.IMOfflineManager
import kotlinx.coroutines.flow.FlowCollector

internal class GroupOfflineStatusCollector(
    private val fragment: ConversationFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            IMOfflineManager.instance.endGroupMsgList()
            fragment.groupOfflineMonitoringJob?.cancel()
            Log.d("OfflineMonitor", "處理完成，離線群聊監控任務已停止。")
        }
    }
}
