/*
 * Sends socket requests for a quick-chat record and for setting a background, each through the
 * inherited sendSocketTask under the command code set below.
 */
package com.jallalia.lib.im.http

import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack

object AnalysisSocketApi : BaseSocketApi() {

    override var cmdOP: Int = 0xFC


    /**
     * 快捷消息
     */
    fun fastChatRecord(): SocketDataBack<Any> {
        return sendSocketTask<Any>("/analysis/fast_chat_record", HashMap())
    }


    /**
     * 设置背景
     */
    fun setBackground(): SocketDataBack<Any> {
        // Copies the inherited getMap() entries into a new HashMap before sending.
        return sendSocketTask<Any>("/user/set_background", HashMap(getMap()))
    }

}
