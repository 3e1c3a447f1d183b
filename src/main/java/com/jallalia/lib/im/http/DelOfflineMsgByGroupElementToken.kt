package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/** 删除离线消息（按群聊）的 TypeToken （用于 Gson().fromJson） */
class DelOfflineMsgByGroupElementToken : TypeToken<Int>() {

}
