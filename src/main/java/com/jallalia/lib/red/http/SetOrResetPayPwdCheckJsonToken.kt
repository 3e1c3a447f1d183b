/*
 * TypeToken subclass that lets Gson parse a JsonElement directly into BeanBase.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class SetOrResetPayPwdCheckJsonToken : TypeToken<BeanBase>()
