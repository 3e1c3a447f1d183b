/*
 * Supplies the Gson Type for BeanBase as a shared singleton token.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

object RecordWithDelTypeToken : TypeToken<BeanBase>()
