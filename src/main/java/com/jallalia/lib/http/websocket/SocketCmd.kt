package com.jallalia.lib.http.websocket

/**
 * Op codes for offline notifications, one for private chat and one for group chat.
 */
object SocketCmd {
    //是否收到 离线消息通知
    const val OFFLINE_SINGLE = 201 //私聊消息离线通知
    const val OFFLINE_GROUP = 202 //群聊消息离线通知
}
