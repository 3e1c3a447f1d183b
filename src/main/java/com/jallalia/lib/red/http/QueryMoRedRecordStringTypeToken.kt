/*
 * Holds BeanBase as a reusable Gson TypeToken.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/**
 * Subclassing TypeToken captures BeanBase as a Type for Gson.
 */
class QueryMoRedRecordStringTypeToken : TypeToken<BeanBase>()
