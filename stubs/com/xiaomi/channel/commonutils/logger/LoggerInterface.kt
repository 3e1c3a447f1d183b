// Stand-in for the Xiaomi push SDK (com.xiaomi.channel.commonutils.logger.LoggerInterface, vendor AAR, not served):
// where the SDK's log lines go.
package com.xiaomi.channel.commonutils.logger

interface LoggerInterface {
    fun setTag(tag: String)
    fun log(content: String)
    fun log(content: String, t: Throwable)
}
