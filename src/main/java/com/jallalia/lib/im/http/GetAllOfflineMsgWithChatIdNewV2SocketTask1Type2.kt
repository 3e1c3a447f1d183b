package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineChatId

/**
 * Same target type as Type1, used when the payload is already JSON.
 */
class GetAllOfflineMsgWithChatIdNewV2SocketTask1Type2 : TypeToken<BeanOfflineChatId>()
