// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.Logger, vendor AAR, not served): sets where the SDK's log lines
// go (MiPushClient writes its registration steps there).
package com.xiaomi.mipush.sdk

import android.content.Context
import com.xiaomi.channel.commonutils.logger.LoggerInterface

object Logger {
    @Volatile
    internal var logger: LoggerInterface? = null

    @JvmStatic
    fun setLogger(context: Context, logger: LoggerInterface?) {
        this.logger = logger
        logger?.setTag(context.packageName)
    }

    internal fun log(content: String) {
        logger?.log(content)
    }
}
