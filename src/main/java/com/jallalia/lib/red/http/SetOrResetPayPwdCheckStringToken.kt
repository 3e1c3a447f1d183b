/*
 * TypeToken subclass that lets Gson parse decoded payload text into BeanBase.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class SetOrResetPayPwdCheckStringToken : TypeToken<BeanBase>()
