/*
 * Gson type token for parsing decoded payloads into BeanOfflineMsg.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineMsg

class GetNewOfflineMsgByGroupWithFirstNewSocketTaskStringType : TypeToken<BeanOfflineMsg>()
