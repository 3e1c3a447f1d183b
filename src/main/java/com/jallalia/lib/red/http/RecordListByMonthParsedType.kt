/*
 * Holds the BeanMoRedRecode type in a TypeToken, the same target as RecordListByMonthJsonType.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoRedRecode

class RecordListByMonthParsedType : TypeToken<BeanMoRedRecode>()
