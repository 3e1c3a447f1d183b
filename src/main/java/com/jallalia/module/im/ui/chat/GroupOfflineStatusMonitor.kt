package com.jallalia.module.im.ui.chat

import com.jallalia.lib.im.offline.IMOfflineManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Waits 5 s, then reports the group offline processing state every second
internal suspend fun FlowCollector<Boolean>.monitorGroupOfflineStatus() {
    // First emission comes at 5 s, then at 6 s, 7 s and so on.
    delay(5000)
    // Never ends by itself; it stops only when the collecting coroutine is cancelled.
    while (true) {
        emit(IMOfflineManager.instance.isProcessingGroupOfflineMsgs)
        delay(1000)
    }
}
