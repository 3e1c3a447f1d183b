package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineMsg

/**
 * Same target type as GetNewOfflineMsgByGroupWithFirstNewSocketTaskStringType, used when the payload is already JSON.
 */
class GetNewOfflineMsgByGroupWithFirstNewSocketTaskJsonType : TypeToken<BeanOfflineMsg>()
