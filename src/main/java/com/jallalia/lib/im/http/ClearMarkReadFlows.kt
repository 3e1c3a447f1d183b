/*
 * Empties IMSocketApi.markReadFlows so throttle checks find no existing keys; an exception is
 * logged, never rethrown.
 */
package com.jallalia.lib.im.http

import com.tencent.mars.xlog.Mloger

/**
 * 清理所有标记已读Flow
 */
suspend fun clearMarkReadFlows() {
    try {
        IMSocketApi.markReadFlows.clear()
        Mloger.i("已清理所有标记已读Flow")
    } catch (e: Exception) {
        Mloger.e("清理标记已读Flow失败: ${e.message}")
    }
}
