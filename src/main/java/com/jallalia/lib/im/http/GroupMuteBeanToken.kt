package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Subclassing keeps BeanBase readable at runtime despite generic type erasure.
 */
class GroupMuteBeanToken : TypeToken<BeanBase>() {
}
