/*
 * Subclassing TypeToken here captures BeanBase as a reusable Gson target type.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class SetOrResetPayPwdBeanStringType : TypeToken<BeanBase>() {
}
