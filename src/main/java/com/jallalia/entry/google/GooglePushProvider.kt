/*
 * Provides a push provider that does no work: init only logs, and both the direct and the callback
 * token lookups give an empty string.
 */
package com.jallalia.entry.google

import android.content.Context

import com.jallalia.lib.push.PushProvider
import com.tencent.mars.xlog.Mloger

class GooglePushProvider : PushProvider {
    override fun init(context: Context) {
        Mloger.d("推送:google 开始初始化 空实现")
    }

    override fun getPushToken(): String {
        Mloger.d("推送:google 开始获取token 空实现")
        return ""
    }

    override fun getPushTokenAsync(callback: (token: String) -> Unit) {
        Mloger.d("推送:google 开始异步获取token 空实现")
        callback("")
    }

}
