package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Same BeanBase type as SetOrResetPayPwdBeanStringType, declared as its own TypeToken subclass.
 */
class SetOrResetPayPwdBeanJsonType : TypeToken<BeanBase>() {
}
