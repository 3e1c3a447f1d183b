package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/*** 删除离线消息（按群聊）的 TypeToken （返回的是 Int 类型） */
class DelOfflineMsgByGroupStringToken : TypeToken<Int>() {

}
