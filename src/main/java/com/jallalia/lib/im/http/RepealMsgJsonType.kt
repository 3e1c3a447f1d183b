/*
 * Gson type token for BeanBase?, used when mapping a JsonElement tree directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

internal class RepealMsgJsonType : TypeToken<BeanBase?>()
