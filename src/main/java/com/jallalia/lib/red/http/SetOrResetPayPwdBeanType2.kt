package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Same BeanBase type as SetOrResetPayPwdBeanType1, declared as its own TypeToken subclass.
 */
class SetOrResetPayPwdBeanType2 : TypeToken<BeanBase>() {
}
