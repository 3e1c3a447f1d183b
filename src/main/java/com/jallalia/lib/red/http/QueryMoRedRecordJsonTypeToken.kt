package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Same captured type as QueryMoRedRecordStringTypeToken: BeanBase for Gson.
 */
class QueryMoRedRecordJsonTypeToken : TypeToken<BeanBase>()
