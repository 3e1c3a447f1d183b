package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Gson ignores Kotlin nullability, so data inside BeanBase can still be null.
 */
class GroupProtectBeanToken : TypeToken<BeanBase>() {
}
