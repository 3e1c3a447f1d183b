/*
 * Declares another Gson TypeToken subclass with the same nullable MutableList of BeanMoRecord
 * type.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoRecord

class MoRecordListByMonthStringType : TypeToken<MutableList<BeanMoRecord>?>()
