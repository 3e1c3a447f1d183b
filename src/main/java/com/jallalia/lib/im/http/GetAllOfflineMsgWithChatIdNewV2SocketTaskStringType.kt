/*
 * Gson type token for parsing decoded V2 payloads into BeanOfflineChatId.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineChatId

class GetAllOfflineMsgWithChatIdNewV2SocketTaskStringType : TypeToken<BeanOfflineChatId>()
