package com.jallalia.lib.im.offline

import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager

/**
 * Runs once offline pulling ends; friends are refreshed before groups.
 */
fun endGetOffline() {
    // 结束拉取消息 更新好友和群组信息
    // start 拉取好友数据
    IMFriendsManager.instance.updateSessionFriendsList()
    // start 拉取群聊数据
    IMGroupManager.instance.updateSessionGroupList()
}
