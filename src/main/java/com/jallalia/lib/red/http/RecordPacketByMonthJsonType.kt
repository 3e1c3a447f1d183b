/*
 * Holds the BeanMoRedRecode type in a TypeToken for Gson parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoRedRecode

class RecordPacketByMonthJsonType : TypeToken<BeanMoRedRecode>()
