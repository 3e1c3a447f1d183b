package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineChatId

/**
 * Same target type as GetAllOfflineMsgWithChatIdNewV2SocketTaskStringType, used when the payload is already JSON.
 */
class GetAllOfflineMsgWithChatIdNewV2SocketTaskJsonType : TypeToken<BeanOfflineChatId>()
