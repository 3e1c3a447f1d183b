package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Same captured type as QueryMoRedRecordTypeToken1: BeanBase for Gson.
 */
class QueryMoRedRecordTypeToken2 : TypeToken<BeanBase>()
