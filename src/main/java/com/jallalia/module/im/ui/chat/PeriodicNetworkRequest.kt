/*
 * Polls a group update every three seconds while the scope is active, running the activity's
 * update on the IO dispatcher. After each successful update it checks connectivity and shows a
 * not-connected toast once per outage, using the activity's flag as shared state.
 */
package com.jallalia.module.im.ui.chat

import com.blankj.utilcode.util.NetworkUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 轮询网络请求是否链接
 */
suspend fun CoroutineScope.periodicNetworkRequest(activity: ChatActivity, groupId: Long) {
    // True only until the first update that completes without throwing.
    var isFirst = true
    while (isActive) {
        try {
            withContext(Dispatchers.IO) {
                activity.chatGroupUpdate(groupId, isFirst)
            }
            isFirst = false
            if (!NetworkUtils.isConnected()) {
                if (!activity.connectFailToastFlag) {
                    activity.connectFailToastFlag = true
                    ToastUtil.showShort(R.string.im_to_not_connected)
                }
            } else {
                // Resetting when connected lets the next outage show the toast again.
                activity.connectFailToastFlag = false
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            Mloger.d("Periodic group update job was cancelled.")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 轮询间隔 3 秒
        delay(3000)
    }
}
